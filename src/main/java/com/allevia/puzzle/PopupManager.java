/*
 * Shows and hides the end-of-level popup inside the activity's popup_container layout.
 * showWonPopup adds a PopupWonView centred at a fixed dimension size and scales it up from
 * nothing. clearPopup scales the popup back down, fades a background child if there is one, and
 * empties the container once that animation ends. Both find the container through Shared.activity,
 * so it must be set and showing a layout with that ID before either is called.
 */
package com.allevia.puzzle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

public class PopupManager {

	public static void showWonPopup(GameState gameState) {
		// create popup view
		RelativeLayout popupContainer = Shared.activity.findViewById(R.id.popup_container);
		// setGameState also posts the animated result 500 ms later, so the count-up overlaps the
		// 500 ms scale-in below.
		PopupWonView wonView = new PopupWonView(Shared.context);
		wonView.setGameState(gameState);
		// center the popup won view
		int width = Shared.context.getResources().getDimensionPixelSize(R.dimen.popup_won_width);
		int height = Shared.context.getResources().getDimensionPixelSize(R.dimen.popup_won_height);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		popupContainer.addView(wonView, layoutParams);
		// show the animation
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(wonView, "scaleX", 0.0f, 1.0f);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(wonView, "scaleY", 0.0f, 1.0f);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(scaleXAnim, scaleYAnim);
		animatorSet.setDuration(500);
		animatorSet.setInterpolator(new DecelerateInterpolator (2));

		wonView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		animatorSet.start();
	}

	public static void clearPopup() {
		final RelativeLayout popupContainer = Shared.activity.findViewById(R.id.popup_container);
		int childCount = popupContainer.getChildCount();
		// An empty container has nothing to hide, so no animation is built.
		if (childCount <= 0)
			return;
		View animView = null, bgView = null;
		// With one child, that child is taken as the popup. With two or more, child 0 is the
		// background and child 1 the popup, and any further children are only removed at the end.
		if (childCount == 1)
			animView = popupContainer.getChildAt(0);
		else {
			bgView = popupContainer.getChildAt(0);
			animView = popupContainer.getChildAt(1);
		}
		// show hide animation
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(animView, "scaleX", 0.0f);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(animView, "scaleY", 0.0f);
		if (childCount > 1) {
			// if background has been shown, then assign alpha animation
			ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(bgView, "alpha", 0.0f);
			animatorSet.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
		}
		else
			animatorSet.playTogether(scaleXAnim, scaleYAnim);
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new AccelerateInterpolator(2));
		// Views are removed only after the 300 ms hide ends, so the popup stays on screen while it
		// shrinks.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// clear the popup container
				popupContainer.removeAllViews();
			}
		});
		animatorSet.start();
	}
}
