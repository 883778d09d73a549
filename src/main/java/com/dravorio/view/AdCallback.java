/*
 * Clears the view's cached interstitial as soon as the loaded ad is shown or dismissed, so showAd
 * cannot display it twice; a failure to show leaves it in place.
 */
package com.dravorio.view;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AdCallback extends FullScreenContentCallback {

    public final InterstitialLoader loader;

    public AdCallback(InterstitialLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loader.puzzleView.interstitialAd = null;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        loader.puzzleView.interstitialAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
