// Stand-in for Google Mobile Ads (not served: the ad network is an outside service). A native ad
// exists only when a test turned AdLoader.setTestFill(true) on; it then carries a fixed headline,
// body and call to action and a plain grey main image; the optional assets (icon, price, store,
// star rating, advertiser) are absent, as they may be in a real ad.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private boolean destroyed;

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    protected NativeAd() {
    }

    public String getHeadline() {
        return destroyed ? null : "Test ad";
    }

    public String getBody() {
        return destroyed ? null : "Test ad body";
    }

    public String getCallToAction() {
        return destroyed ? null : "Open";
    }

    /**
     * Always null in this stub; a real ad returns its icon when it has one.
     */
    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public MediaContent getMediaContent() {
        if (destroyed)
            return null;
        return new MediaContent() {
            @Override
            public Drawable getMainImage() {
                return new ColorDrawable(Color.LTGRAY);
            }
        };
    }

    public void destroy() {
        destroyed = true;
    }
}
