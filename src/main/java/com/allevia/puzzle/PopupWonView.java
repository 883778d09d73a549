/*
 * Level-complete panel that shows the play time and score, counts them up, then reveals stars with
 * a sound for each. PopupManager creates it and calls setGameState, which fills in the final time
 * at once and runs showResult 500 ms later. showResult drives a Clock timer for the numbers and a
 * staggered star animation. Both buttons close the popup through PopupManager.clearPopup and then
 * trigger Game.resetButton; the next button first advances Game.levelNumber, up to 7.
 */
package com.allevia.puzzle;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PopupWonView extends RelativeLayout {
	public TextView timeBarText;
	public TextView scoreBarText;
	public ImageView star1;
	public ImageView star2;
	public ImageView star3;

	/**
	 * Created in the constructor, so it posts to the thread that builds the view; it runs the
	 * delayed result and the star sounds.
	 */
	public Handler handler;

	public PopupWonView (Context context) {
		this (context, null);
	}

	public PopupWonView (Context context, AttributeSet attrs) {
		super (context, attrs);
		LayoutInflater.from(context).inflate(R.layout.popup_won_view, this, true);

		timeBarText = findViewById(R.id.time_bar_text);
		scoreBarText = findViewById(R.id.score_bar_text);
		star1 = findViewById(R.id.star_1);
		star2 = findViewById(R.id.star_2);
		star3 = findViewById(R.id.star_3);
		ImageView btnMenu = findViewById(R.id.button_back);
		ImageView btnNext = findViewById (R.id.button_next);
		// Level 7 is the highest level onNextClick reaches, so no next button is offered there.
		if(Game.levelNumber == 7){
			btnNext.setVisibility(GONE);
		}
		setBackgroundResource(R.drawable.level_complete);

		handler = new Handler();

		btnMenu.setOnClickListener(v -> onBackClick (v));
		btnNext.setOnClickListener(v -> onNextClick (v));
	}

	public void setGameState(GameState gameState) {
		// totalTime holds the time in milliseconds, shown as mm:ss. For example, 125000 shows
		// " 02:05".
		int minutes = gameState.totalTime / 1000 / 60;
		int seconds = gameState.totalTime / 1000 % 60;
		timeBarText.setText(" " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
		// The score shows 0 until the countdown below updates it.
		scoreBarText.setText("0");
		handler.postDelayed(() -> showResult(gameState), 500);
	}

	public final void showResult(GameState gameState) {
		startCountdown(gameState.elapsedTime, gameState.score);
		// The reward is fixed at 3, so every call shows all three stars.
		int reward = 3;
		showStars(reward);
	}

	public final void startCountdown(final int elapsedTime, final int score) {
		final long duration = 1200L;
		// Runs for 1200 ms. Each tick rescales both numbers by how far millis is into that
		// duration, and onFinished sets the exact final values.
		Clock.getInstance().startTimer(duration, 35, new Clock.CountdownListener() {
			@Override
			public void onTick(long millis) {
				// Example: millis 600 of 1200 gives ratio 0.5, so elapsedTime 90000 (ms) shows "00:45"
				// and score 200 shows 200 - 100 = 100.
				float ratio = (float)millis / duration;
				int currentElapsedTime = (int)(elapsedTime * ratio) / 1000;
				int minutes = currentElapsedTime / 60;
				int seconds = currentElapsedTime - minutes * 60;
				timeBarText.setText(" " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
				int currentScore = score - (int)(score * ratio);
				scoreBarText.setText("" + currentScore);
			}

			@Override
			public void onFinished() {
				timeBarText.setText(" " + String.format("%02d", 0) + ":" + String.format("%02d", 0));
				// The final text is the full elapsedTime in mm:ss, which replaces the 00:00 set
				// just above.
				int seconds = elapsedTime / 1000 % 60;
				int minutes = elapsedTime / 1000 / 60;
				timeBarText.setText(" " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
				scoreBarText.setText("" + score);
			}
		});
	}

	/**
	 * Stars appear 600 ms apart, and with 2 or fewer stars the unused ones are hidden with GONE.
	 * Any value outside 0 to 3 changes nothing.
	 */
	public final void showStars(int starNum) {
		switch (starNum) {
			case 3:
				star1.setVisibility(View.VISIBLE);
				star1.setAlpha(0f);
				animateStarIn(star1, 0);
				star2.setVisibility(View.VISIBLE);
				star2.setAlpha(0f);
				animateStarIn(star2, 600);
				star3.setVisibility(View.VISIBLE);
				star3.setAlpha(0f);
				animateStarIn(star3, 1200);
				break;
			case 2:
				star1.setVisibility(View.VISIBLE);
				star1.setAlpha(0f);
				animateStarIn(star1, 0);
				star2.setVisibility(View.VISIBLE);
				star2.setAlpha(0f);
				animateStarIn(star2, 600);
				star3.setVisibility(View.GONE);
				break;
			case 1:
				star1.setAlpha(0f);
				animateStarIn(star1, 0);
				star2.setVisibility(View.GONE);
				star3.setVisibility(View.GONE);
				break;
			case 0:
				star1.setVisibility(View.GONE);
				star2.setVisibility(View.GONE);
				star3.setVisibility(View.GONE);
				break;
		}
	}

	public static void playStarSound(){
		Music.playCorrectAnswer();
	}


	/**
	 * The star fades in over 100 ms while it scales from 0 to 1 with a bounce over 600 ms.
	 * playStarSound is posted with the same delay, so the sound starts with the star.
	 */
	public final void animateStarIn(View star, int delay) {
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(star, "alpha", 0, 1);
		alphaAnim.setDuration(100);
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(star, "scaleX", 0.0f, 1.0f);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(star, "scaleY", 0.0f, 1.0f);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
		animatorSet.setInterpolator(new BounceInterpolator());
		animatorSet.setStartDelay(delay);
		animatorSet.setDuration(600);

		star.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		animatorSet.start();
		handler.postDelayed(() -> playStarSound(), delay);
	}

	public static void onBackClick(View view) {
		PopupManager.clearPopup();
		// Enabling and clicking Game.resetButton hands the restart to whatever listener Game has
		// set on it. For Back, the level number stays the same.
		Game.resetButton.setEnabled(true);
		Game.resetButton.performClick();
	}

	public static void onNextClick(View view) {
		PopupManager.clearPopup();
		// The level only grows while it is below 7, so repeated clicks cannot go past 7.
		if(Game.levelNumber < 7){
		Game.levelNumber += 1;}
		Game.resetButton.setEnabled(true);
		Game.resetButton.performClick();
	}
}
