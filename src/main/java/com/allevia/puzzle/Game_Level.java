/*
 * Shows the level selection screen, in which seven buttons each start Game with a level extra once
 * progress allows it. onCreate reads the saved passed_level and sound settings, marks the buttons
 * of passed levels, and wires every button to one shared Game intent. A locked level shows a toast
 * naming passedLevel instead. Back leads to Select_category.
 */
package com.allevia.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Game_Level extends Activity {

	/**
	 * Highest level the player may open, read from passed_level with default 1; levels 1 to
	 * passedLevel are playable.
	 */
	public int passedLevel;
	public boolean sound = false;

	public Button level1Button;
	public Button level2Button;
	public Button level3Button;
	public Button level4Button;
	public Button level5Button;
	public Button level6Button;
	public Button level7Button;

	public Toast toast;

	/**
	 * passedLevel n gives buttons 1 to n-1 the forrst background; for example, 4 marks buttons 1
	 * to 3. A value of 1 or below, or above 8, leaves every button unchanged.
	 */
	public final void updateLevelButtons() {
		switch (passedLevel) {
			case 2:
				level1Button.setBackgroundResource(R.drawable.forrst);
				break;
			case 3:
				level1Button.setBackgroundResource(R.drawable.forrst);
				level2Button.setBackgroundResource(R.drawable.forrst);
				break;
			case 4:
				level1Button.setBackgroundResource(R.drawable.forrst);
				level2Button.setBackgroundResource(R.drawable.forrst);
				level3Button.setBackgroundResource(R.drawable.forrst);
				break;
			case 5:
				level1Button.setBackgroundResource(R.drawable.forrst);
				level2Button.setBackgroundResource(R.drawable.forrst);
				level3Button.setBackgroundResource(R.drawable.forrst);
				level4Button.setBackgroundResource(R.drawable.forrst);
				break;
			case 6:
				level1Button.setBackgroundResource(R.drawable.forrst);
				level2Button.setBackgroundResource(R.drawable.forrst);
				level3Button.setBackgroundResource(R.drawable.forrst);
				level4Button.setBackgroundResource(R.drawable.forrst);
				level5Button.setBackgroundResource(R.drawable.forrst);
				break;
			case 7:
				level1Button.setBackgroundResource(R.drawable.forrst);
				level2Button.setBackgroundResource(R.drawable.forrst);
				level3Button.setBackgroundResource(R.drawable.forrst);
				level4Button.setBackgroundResource(R.drawable.forrst);
				level5Button.setBackgroundResource(R.drawable.forrst);
				level6Button.setBackgroundResource(R.drawable.forrst);
				break;
			case 8:
				level1Button.setBackgroundResource(R.drawable.forrst);
				level2Button.setBackgroundResource(R.drawable.forrst);
				level3Button.setBackgroundResource(R.drawable.forrst);
				level4Button.setBackgroundResource(R.drawable.forrst);
				level5Button.setBackgroundResource(R.drawable.forrst);
				level6Button.setBackgroundResource(R.drawable.forrst);
				level7Button.setBackgroundResource(R.drawable.forrst);
				break;
		}
	}

	/**
	 * Level 1 is always open: sound 4 plays if enabled, this screen finishes and Game starts with
	 * level 1.
	 */
	public final void onLevel1Click(Intent myIntent, View v) {
		// Handle click on level 1 button
		myIntent.putExtra("level", 1);
		if (sound) {
			SoundManager.playSound(4);
		}
		finish();
		startActivity(myIntent);
	}

	/**
	 * Level n opens when passedLevel > n-1, that is passedLevel >= n. For example, with
	 * passedLevel 3, level 3 opens but level 4 shows the locked message ending in 3.
	 */
	public final void onLevel2Click(Intent myIntent, View v) {
		// Handle click on level 2 button
		if (passedLevel > 1) {
			myIntent.putExtra("level", 2);
			if (sound) {
				SoundManager.playSound(4);
			}
			finish();
			startActivity(myIntent);
		} else {
			showLockedLevelMessage();
		}
	}

	public final void onLevel3Click(Intent myIntent, View v) {
		// Handle click on level 3 button
		if (passedLevel > 2) {
			myIntent.putExtra("level", 3);
			if (sound) {
				SoundManager.playSound(4);
			}
			finish();
			startActivity(myIntent);
		} else {
			showLockedLevelMessage();
		}
	}

	public final void onLevel4Click(Intent myIntent, View v) {
		// Handle click on level 4 button
		if (passedLevel > 3) {
			myIntent.putExtra("level", 4);
			if (sound) {
				SoundManager.playSound(4);
			}
			finish();
			startActivity(myIntent);
		} else {
			showLockedLevelMessage();
		}
	}

	public final void onLevel5Click(Intent myIntent, View v) {
		// Handle click on level 5 button
		if (passedLevel > 4) {
			myIntent.putExtra("level", 5);
			if (sound) {
				SoundManager.playSound(4);
			}
			finish();
			startActivity(myIntent);
		} else {
			showLockedLevelMessage();
		}
	}

	public final void onLevel6Click(Intent myIntent, View v) {
		// Handle click on level 6 button
		if (passedLevel > 5) {
			myIntent.putExtra("level", 6);
			if (sound) {
				SoundManager.playSound(4);
			}
			finish();
			startActivity(myIntent);
		} else {
			showLockedLevelMessage();
		}
	}

	public final void onLevel7Click(Intent myIntent, View v) {
		// Handle click on level 7 button
		if (passedLevel > 6) {
			myIntent.putExtra("level", 7);
			if (sound) {
				SoundManager.playSound(4);
			}
			finish();
			startActivity(myIntent);
		} else {
			showLockedLevelMessage();
		}
	}

	/**
	 * Back starts Select_category and finishes this screen before the default back handling runs.
	 */
	public void onBackPressed() {
		Intent i = new Intent(this, Select_category.class);
		startActivity(i);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Orientation is set before super.onCreate, and any exception it throws is ignored so the
		// screen still opens.
		try {
			// Lock orientation to portrait, except on API 26
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_level);

		// Initialize button variables
		level1Button = findViewById(R.id.Level_button1);
		level2Button = findViewById(R.id.Level_button2);
		level3Button = findViewById(R.id.Level_button3);
		level4Button = findViewById(R.id.Level_button4);
		level5Button = findViewById(R.id.Level_button5);
		level6Button = findViewById(R.id.Level_button6);
		level7Button = findViewById(R.id.Level_button7);

		// Load level progress
		loadProgress();

		// Set background for passed levels
		updateLevelButtons();

		// One intent serves every button, and each click sets its level extra before starting it.
		// NEW_TASK with CLEAR_TASK starts Game in a cleared task.
		Intent myIntent = new Intent(getApplicationContext(), Game.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		level1Button.setOnClickListener(v -> onLevel1Click(myIntent, v));
		level2Button.setOnClickListener(v -> onLevel2Click(myIntent, v));
		level3Button.setOnClickListener(v -> onLevel3Click(myIntent, v));
		level4Button.setOnClickListener(v -> onLevel4Click(myIntent, v));
		level5Button.setOnClickListener(v -> onLevel5Click(myIntent, v));
		level6Button.setOnClickListener(v -> onLevel6Click(myIntent, v));
		level7Button.setOnClickListener(v -> onLevel7Click(myIntent, v));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	public final void loadProgress() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		passedLevel = prefs.getInt("passed_level", 1);
		sound = prefs.getBoolean("sound_state", true);
	}

	/**
	 * Skipped on API 25; otherwise it reuses the stored toast by changing its text, or creates one
	 * when that throws, and shows nothing while the activity is finishing.
	 */
	public final void showToast(String message){

		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
			try {
				if (!isFinishing()) {
					toast.getView().isShown();
					toast.setText(message);
				}
			} catch (Exception e) {
				if (!isFinishing())
					toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
			}
			if (!isFinishing()) {
				try {toast.show();}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The message ends with passedLevel, the highest level currently open.
	 */
	public final void showLockedLevelMessage() {
		showToast(getString(R.string.need_pass_level_message)
				+ " " + passedLevel);
	}

}
