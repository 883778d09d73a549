// Stand-in for Google Mobile Ads (not served): the error of a failed ad load. The stand-in answers
// every load with ERROR_CODE_NO_FILL ("No fill.") unless a test turned the fill on (see InterstitialAd,
// AdView, AdLoader). The real constructor also takes a cause and a ResponseInfo; none is needed here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

}
