// Stand-in for Google Mobile Ads (not served): the result of InterstitialAd.load (the real class
// inherits these two methods from AdLoadCallback<InterstitialAd>).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
