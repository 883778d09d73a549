// Stand-in for Google Mobile Ads (not served: the ad network is an outside service). A banner view
// that never reaches a network: loadAd answers on the main looper (posted to a Handler), by default
// with onAdFailedToLoad(LoadAdError "No fill.", code 3), so the app takes its no-ad path.
// Test hook (not in the real library, only tests call it): AdView.setTestFill(true) makes later
// loads succeed: the banner gets a plain placeholder child of its AdSize and onAdLoaded is called.
// Tests reset it with setTestFill(false).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public final class AdView extends ViewGroup {
    private static boolean testFill = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Test hook: true makes banner loads fill, false (the default) makes them fail with "No fill.". */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    /**
     * The real AdView allows this once and throws IllegalStateException on a second call; here it,
     * like setAdSize, just overwrites.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The real AdView throws IllegalStateException if the size or ad unit id is unset; this one
     * loads anyway.
     */
    public void loadAd(AdRequest adRequest) {
        final boolean fill = testFill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                if (fill) {
                    if (getChildCount() == 0) {
                        View creative = new View(getContext());
                        creative.setBackgroundColor(Color.LTGRAY);
                        if (adSize != null)
                            creative.setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
                        addView(creative);
                    }
                    if (adListener != null)
                        adListener.onAdLoaded();
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View child = getChildAt(0);
        if (child != null && child.getVisibility() != GONE && adSize != null) {
            float density = getResources().getDisplayMetrics().density;
            int w = (int) (adSize.getWidth() * density);
            int h = (int) (adSize.getHeight() * density);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        if (child != null && child.getVisibility() != GONE) {
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int l = (right - left - w) / 2;
            int t = (bottom - top - h) / 2;
            child.layout(l, t, l + w, t + h);
        }
    }
}
