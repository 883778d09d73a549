/*
 * Counts down the time InterstitialLoader passes, 10000 ms, ignores ticks, and on finish has the
 * view load the third interstitial unit again, restarting the ad chain.
 */
package com.dravorio.view;

import android.os.CountDownTimer;

public class RetryTimer extends CountDownTimer {

    public final InterstitialLoader loader;

    public RetryTimer(InterstitialLoader loader, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.loader = loader;
    }

    @Override
    public void onTick(long remaining) {
    }

    @Override
    public void onFinish() {
        loader.puzzleView.loadInterstitialUnit3(loader.activity);
    }
}
