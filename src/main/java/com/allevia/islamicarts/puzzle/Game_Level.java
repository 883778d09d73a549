/*
 * Shows seven level buttons, marks completed ones and starts Game at the chosen level once it is
 * unlocked. passedLevel comes from the "passed_level" preference (default 1); level N opens only
 * when passedLevel is greater than N-1, and every button below passedLevel gets the forrst
 * background. All buttons share one Intent whose "level" extra each click overwrites, and the
 * activity finishes before Game starts in a cleared task.
 */
package com.allevia.islamicarts.puzzle;

import android.annotation.SuppressLint;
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

public class Game_Level extends Activity 
{

	// Variables
	public int passedLevel;
	/**
	 * Overwritten by loadPreferences, where a missing key means sound is on.
	 */
	public boolean soundEnabled = false;
	/**
	 * Reused by showToast, which replaces its text or creates it when it is missing.
	 */
	public Toast toast;

	public Button level1Button;
	public Button level2Button;
	public Button level3Button;
	public Button level4Button;
	public Button level5Button;
	public Button level6Button;
	public Button level7Button;

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedBundle) 
	{	

		// Android O gets an unspecified orientation and every other version is locked to portrait;
		// any exception from the request is ignored.
		try{
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}else
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception exception) { }

		super.onCreate(savedBundle);

		setContentView(R.layout.game_level);
        
		// Views
		level1Button = findViewById(R.id.Level_button1);
		level2Button = findViewById(R.id.Level_button2);
		level3Button = findViewById(R.id.Level_button3);
		level4Button = findViewById(R.id.Level_button4);
		level5Button = findViewById(R.id.Level_button5);
		level6Button = findViewById(R.id.Level_button6);
		level7Button = findViewById(R.id.Level_button7);

		// Load all preferences
		loadPreferences();

		// Mark passed levels
		updateLevelButtons();

		// Level to launch
		final Intent intent = new Intent(this.getApplicationContext(), Game.class);
		// NEW_TASK with CLEAR_TASK makes Game the only activity in a fresh task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// Listen clicks on level_1
		level1Button.setOnClickListener(view -> launchLevel1(intent, view));

		// Listen clicks on level_2
		level2Button.setOnClickListener(view -> launchLevel2(intent, view));

		// Listen clicks on level_3
		level3Button.setOnClickListener(view -> launchLevel3(intent, view));

		// Listen clicks on level_4
		level4Button.setOnClickListener(view -> launchLevel4(intent, view));

		// Listen clicks on level_5
		level5Button.setOnClickListener(view -> launchLevel5(intent, view));

		// Listen clicks on level_6
		level6Button.setOnClickListener(view -> launchLevel6(intent, view));

		// Listen clicks on level_7
		level7Button.setOnClickListener(view -> launchLevel7(intent, view));
	}

	@Override
	public void onBackPressed()
	{
		// Back opens Select_category and closes this screen, rather than returning to whatever was
		// below it.
		Intent intent = new Intent( this, Select_category.class);
		startActivity(intent);

		this.finish();
		super.onBackPressed();

	}

	// Load all shared preferences
	public final void loadPreferences() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A missing key gives 1, which leaves only level 1 playable and no button marked.
		passedLevel = prefs.getInt("passed_level", 1);
		soundEnabled = prefs.getBoolean("sound_state", true);
	}
	
	// Mark passed levels
	public final void updateLevelButtons() {
		
		// The cases fall in steps: passedLevel 4 marks levels 1 to 3, 8 marks all seven, and 1 or
		// any value outside 2 to 8 leaves every background unchanged.
		switch (passedLevel)
		{
		case 8:  
			level1Button.setBackgroundResource(R.drawable.forrst);
			level2Button.setBackgroundResource(R.drawable.forrst);
			level3Button.setBackgroundResource(R.drawable.forrst);
			level4Button.setBackgroundResource(R.drawable.forrst);
			level5Button.setBackgroundResource(R.drawable.forrst);
			level6Button.setBackgroundResource(R.drawable.forrst);
			level7Button.setBackgroundResource(R.drawable.forrst);
			break;
				
		case 7:
			level1Button.setBackgroundResource(R.drawable.forrst);
			level2Button.setBackgroundResource(R.drawable.forrst);
			level3Button.setBackgroundResource(R.drawable.forrst);
			level4Button.setBackgroundResource(R.drawable.forrst);
			level5Button.setBackgroundResource(R.drawable.forrst);
			level6Button.setBackgroundResource(R.drawable.forrst);
			break;
				
		case 6:
			level1Button.setBackgroundResource(R.drawable.forrst);
			level2Button.setBackgroundResource(R.drawable.forrst);
			level3Button.setBackgroundResource(R.drawable.forrst);
			level4Button.setBackgroundResource(R.drawable.forrst);
			level5Button.setBackgroundResource(R.drawable.forrst);
			break;
			
		case 5:
			level1Button.setBackgroundResource(R.drawable.forrst);
			level2Button.setBackgroundResource(R.drawable.forrst);
			level3Button.setBackgroundResource(R.drawable.forrst);
			level4Button.setBackgroundResource(R.drawable.forrst);
			break;
			
		case 4:
			level1Button.setBackgroundResource(R.drawable.forrst);
			level2Button.setBackgroundResource(R.drawable.forrst);
			level3Button.setBackgroundResource(R.drawable.forrst);
			break;
			
		case 3:
			level1Button.setBackgroundResource(R.drawable.forrst);
			level2Button.setBackgroundResource(R.drawable.forrst);
			break;
			
		case 2:
			level1Button.setBackgroundResource(R.drawable.forrst);
			break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Asks the VM for a garbage collection after the activity is torn down.
		Runtime.getRuntime().gc();
	}

	/**
	 * Level 1 needs no check and always launches.
	 */
	private void launchLevel1(Intent intent, View view) {

		intent.putExtra("level", 1);
		
		// Sound 4 plays on a level launch when sound is enabled.
		if (soundEnabled) SoundManager.playSound(4);

		// The selector finishes before Game starts, so it is not left behind in the task.
		this.finish();
		startActivity(intent);	
	}

	private void launchLevel2(Intent intent, View view) {

		// passedLevel must be at least 2; otherwise the locked message is shown and nothing
		// launches.
		if (passedLevel > 1) {

			intent.putExtra("level", 2);
	    
			if (soundEnabled) SoundManager.playSound(4);

			this.finish();
			startActivity(intent);
		}
		else {
		
			showLevelLockedMessage();
		}
	}

	private void launchLevel3(Intent intent, View view) {

		if (passedLevel > 2) {
		
			intent.putExtra("level", 3);

			if (soundEnabled) SoundManager.playSound(4);

			this.finish();
			startActivity(intent);
		}
		else {
			showLevelLockedMessage();
		}
	}

	private void launchLevel4(Intent intent, View view) {

		if (passedLevel > 3) {
		
			intent.putExtra("level", 4);
        	
			if (soundEnabled) SoundManager.playSound(4);

			this.finish();
			startActivity(intent);
		}
		else {
			showLevelLockedMessage();
		}
	}

	private void launchLevel5(Intent intent, View view) {

		if (passedLevel > 4) {
		
			intent.putExtra("level", 5);

			if (soundEnabled) SoundManager.playSound(4);

			this.finish();
			startActivity(intent);
		}
		else {
			
			showLevelLockedMessage();
		}
	}
     
	private void launchLevel6(Intent intent, View view) {

		if (passedLevel > 5) {
		
			intent.putExtra("level", 6);
        	
			if (soundEnabled) SoundManager.playSound(4);

			this.finish();
			startActivity(intent);
		}
		else {
			showLevelLockedMessage();
		}
	}

	private void launchLevel7(Intent intent, View view) {
		
		if (passedLevel > 6) {
		
			intent.putExtra("level", 7);
        
			if (soundEnabled) SoundManager.playSound(4);

			this.finish();
			startActivity(intent);
		}
		else {
			showLevelLockedMessage();
		}
	}

	public final void showToast(String message){

		// As in the photo fragment, toasts are suppressed entirely on API 25.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1){
			try{

				if(!this.isFinishing()){
					// Throws while toast is still null, which sends the first call into the catch
					// that creates it.
					toast.getView().isShown();
					toast.setText(message);
				}
			}catch (Exception e) {
				if(!this.isFinishing())
					toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
			}

			if(!this.isFinishing()){
				try{
					toast.show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}
	}

	public final void showLevelLockedMessage()
	{
		// Appends the current passedLevel, so with passedLevel 3 a locked level shows the message
		// followed by " 3".
		showToast(getString(R.string.need_pass_level_message) + " " + passedLevel);
	}
}
