// Stand-in for Google Mobile Ads (not served: the ad network is an outside service). No network:
// load() answers on the main looper (posted to a Handler), by default with
// onAdFailedToLoad(LoadAdError "No fill.", code 3), so the app takes its no-ad paths.
// Test hook (not in the real library, only tests call it): InterstitialAd.setTestFill(true) makes
// later loads call onAdLoaded with an ad; show(Activity) of that ad then posts
// onAdShowedFullScreenContent and, after it, onAdDismissedFullScreenContent to the callback set at
// that time, so the app's "after the ad" path runs. An ad shows once; a second show reports
// onAdFailedToShowFullScreenContent, as the real SDK does. Tests reset it with setTestFill(false).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static boolean testFill = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    /** Test hook: true makes interstitial loads fill, false (the default) makes them fail with "No fill.". */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    /**
     * Context, ad unit id and request are ignored; the real load rejects null arguments, while
     * here a null callback fails only when the post runs.
     */
    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill)
                    loadCallback.onAdLoaded(new InterstitialAd());
                else
                    loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity) {
        if (shown) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (fullScreenContentCallback != null)
                        fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                                new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                }
            });
            return;
        }
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fullScreenContentCallback != null)
                    fullScreenContentCallback.onAdShowedFullScreenContent();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fullScreenContentCallback != null)
                            fullScreenContentCallback.onAdDismissedFullScreenContent();
                    }
                });
            }
        });
    }
}
