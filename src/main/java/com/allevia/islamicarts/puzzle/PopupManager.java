/*
 * Animates popups in and out of the activity's popup container. showPopupWon adds a won view,
 * centred on top of whatever the container already holds, and grows it from nothing over 500 ms.
 * closePopup shrinks the popup, fades the child beneath it if there is one, and empties the
 * container once its 300 ms animation ends. Both look the container up through Shared.activity, so
 * that must point at a live activity whose layout has popup_container.
 */
package com.allevia.islamicarts.puzzle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

public class PopupManager {

    public PopupManager() {

    }


    /**
     * Does nothing on an empty container. With one child, that child shrinks; with two or more,
     * index 1 shrinks and index 0 fades to transparent, and any further children are not animated.
     */
    public static void closePopup() {
        final RelativeLayout container = Shared.activity.findViewById(R.id.popup_container);
        int childCount = container.getChildCount();
        if (childCount > 0) {
            // child2 stays null with one child; it is only read when childCount > 1.
            View child1, child2 = null;
            if (childCount == 1) {
                child1 = container.getChildAt(0);
            } else {
                child2 = container.getChildAt(0);
                child1 = container.getChildAt(1);
            }

            ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(child1, "scaleX", 0f);
            ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(child1, "scaleY", 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            if (childCount > 1) {
                ObjectAnimator alpha2 = ObjectAnimator.ofFloat(child2, "alpha", 0f);
                animatorSet.playTogether(scaleX1, scaleY1, alpha2);
            } else {
                animatorSet.playTogether(scaleX1, scaleY1);
            }
            animatorSet.setDuration(300);
            // Factor 2 makes the shrink start slowly and speed up toward the end.
            animatorSet.setInterpolator(new AccelerateInterpolator(2));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removal waits for the end so the views stay visible while they shrink; it
                    // clears every child, including any that were not animated.
                    container.removeAllViews();
                }
            });
            animatorSet.start();
        }
    }


    public static void showPopupWon(final GameState gameState) {
        final RelativeLayout container = Shared.activity.findViewById(R.id.popup_container);
        PopupWonView view = new PopupWonView(Shared.context);
        view.setGameState(gameState);

        int width = Shared.context.getResources().getDimensionPixelSize(R.dimen.popup_won_width);
        int height = Shared.context.getResources().getDimensionPixelSize(R.dimen.popup_won_height);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(view, layoutParams);

        ObjectAnimator popUpX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
        ObjectAnimator popUpY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(popUpX, popUpY);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator(2));
        // A hardware layer lets each scaled frame reuse a cached rendering of the view instead of
        // redrawing all its children.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animatorSet.start();
    }

}
