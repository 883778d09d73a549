// Stand-in for Google Mobile Ads (not served: the ad network is an outside service). Native ad
// loads answer on the main looper (posted to a Handler), by default with the AdListener's
// onAdFailedToLoad(LoadAdError "No fill.", code 3), so the app takes its no-ad path.
// Test hook (not in the real library, only tests call it): AdLoader.setTestFill(true) makes later
// loads hand a NativeAd to the OnNativeAdLoadedListener (and call the AdListener's onAdLoaded).
// Tests reset it with setTestFill(false).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private static boolean testFill = false;

    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    AdLoader(Builder builder) {
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    /** Test hook: true makes native loads fill, false (the default) makes them fail with "No fill.". */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void loadAd(AdRequest adRequest) {
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    if (nativeAdListener != null)
                        nativeAdListener.onNativeAdLoaded(new NativeAd() { });
                    if (adListener != null)
                        adListener.onAdLoaded();
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
                }
            }
        });
    }

    public static class Builder {
        NativeAd.OnNativeAdLoadedListener nativeAdListener;
        AdListener adListener;
        NativeAdOptions nativeAdOptions;

        /**
         * Context, ad unit id and later the native ad options are ignored, unlike the real
         * builder, which loads for that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.nativeAdOptions = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
