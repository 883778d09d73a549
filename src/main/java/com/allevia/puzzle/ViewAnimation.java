/*
 * Fades a view out: alpha is reset to 1, then the view's property animator takes it to 0 over 500
 * milliseconds. fadeOut is the form without a callback.
 */
package com.allevia.puzzle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewAnimation
{
    public static void fadeOut(final View view)
    {
        fadeOutWithCallback(view, null);
    }
    public static void fadeOutWithCallback(final View view, AnimationCallback callback)
    {
        view.setAlpha(1.0f);
        view.animate().setDuration(500).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
            }
        }).alpha(0.0f);
    }
    public interface AnimationCallback
    {
    }
}
