/*
 * Receives the result of loading the first ad unit. On success it stores the ad in the view and
 * attaches an AdCallback. On failure it drops the ad and, while the network is up, starts a
 * RetryTimer whose finish restarts the ad chain from the third unit.
 */
package com.dravorio.view;

import android.app.Activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dravorio.app.App;

public class InterstitialLoader extends InterstitialAdLoadCallback {

    public final Pv puzzleView;
    public final Activity activity;

    public InterstitialLoader(Pv puzzleView, Activity activity) {
        this.puzzleView = puzzleView;
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        puzzleView.interstitialAd = ad;
        puzzleView.interstitialAd.setFullScreenContentCallback(new AdCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        puzzleView.interstitialAd = null;
        if (App.isNetworkAvailable(activity)) {
            RetryTimer timer = new RetryTimer(this, 10000, 10000);
            timer.start();
            puzzleView.retryTimer = timer;
        }
    }
}
