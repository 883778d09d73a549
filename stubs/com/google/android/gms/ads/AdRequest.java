// Stand-in for Google Mobile Ads (not served: the ad network is an outside service). An ad request
// carries no targeting here; see InterstitialAd, AdView and AdLoader for how loads are answered.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
