/*
 * Fills a swipeable ad pager with native ads and at most one adaptive banner page, trying up to
 * three ad units for each kind and rotating pages on a timer. setup binds the pager and dot views,
 * reads the unit ids and the reload delay, then loadAllAds starts the banner chain and the native
 * chain side by side. A load failure moves to the next unit of the same kind only while App
 * reports the activity visible. Some display failures instead retry after reloadDelay through the
 * shared reloadTimer. Each successful load appends a page to AdPagerAdapter, bumps pageCount,
 * moves to the new page and restarts the slider, and page changes redraw the dots; setup must run
 * first, and destroyAds releases the held ads.
 */
package com.allevia.puzzle;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravorio.app.App;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Keeps all ad and pager state in public fields so callers and the nested adapter share the same
 * instances; AdPagerAdapter is an inner class because removePage and destroyItem read dotsLayout
 * and activity from here.
 */
public class ClassAds {
    /**
     * Null until setup; every load and layout method dereferences it, so setup must run before any
     * of them.
     */
    public Activity activity = null;
    public AdPagerAdapter adapter;
    /**
     * Each loadBannerAdN call replaces its field with a new AdView, so only the latest view per
     * unit is reachable from destroyAds.
     */
    public AdView firstBannerAd, secondBannerAd, thirdBannerAd;
    /**
     * sliderTimer drives page rotation; reloadTimer holds one pending delayed retry, since both
     * schedulers and loadNativeAd1 cancel it before it is reused.
     */
    public CountDownTimer sliderTimer, reloadTimer;
    public ViewPager adPager;
    /**
     * dotsLayout receives the rebuilt dot views; dotsParentLayout is made visible whenever a page
     * is added.
     */
    public LinearLayout dotsLayout, dotsParentLayout;
    /**
     * Kept so a newer ad from the same unit can destroy the older one, and so destroyAds can
     * release them.
     */
    public NativeAd firstNativeAd, secondNativeAd, thirdNativeAd;
    public FirebaseAnalytics analytics;
    /**
     * True while a banner page is in the pager; every banner onAdLoaded checks it, so a second
     * banner is never added, and bannerIndex records the shown banner's position for removal after
     * a later failure.
     */
    public boolean bannerLoaded = false;
    public int bannerIndex = 0;
    /**
     * Counts pages added by the load callbacks; updateDots draws this many dots, and the newest
     * page sits at pageCount - 1.
     */
    public int pageCount = 0;
    /**
     * Milliseconds; setup keeps 21000 unless the stored preference is above 5000.
     */
    public int reloadDelay = 21000;
    /**
     * Empty until setup reads them from string resources.
     */
    public String nativeAdUnitId1 = "";
    public String nativeAdUnitId2 = "";
    public String nativeAdUnitId3 = "";
    public String bannerAdUnitId1 = "";
    public String bannerAdUnitId2 = "";
    public String bannerAdUnitId3 = "";

    public void setup(Activity activity) {
        this.activity = activity;
        // These views must exist in the activity's layout; if the pager is missing, findViewById
        // returns null and setAdapter below throws.
        adPager = activity.findViewById(R.id.ads_view_pager);
        dotsLayout = activity.findViewById(R.id.layoutDots);
        dotsParentLayout = activity.findViewById(R.id.parentdotsLayout);
        adapter = new ClassAds.AdPagerAdapter();
        adPager.setAdapter(adapter);
        adPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the dots on every page change so the highlighted dot follows the
                // selected page.
                updateDots(position);
            }
        });
        // Example: a stored value of 3000 fails the check below and reloadDelay stays 21000; with
        // no stored value the default 20000 passes and becomes reloadDelay.
        int delay = PreferenceManager.getDefaultSharedPreferences(activity).getInt("ads_timer", 20000);
        nativeAdUnitId1 = activity.getString(R.string.admob_native_ad_unit1);
        nativeAdUnitId2 = activity.getString(R.string.admob_native_ad_unit2);
        nativeAdUnitId3 = activity.getString(R.string.admob_native_ad_unit3);
        bannerAdUnitId1 = activity.getString(R.string.admob_banner_ad_unit1);
        bannerAdUnitId2 = activity.getString(R.string.admob_banner_ad_unit2);
        bannerAdUnitId3 = activity.getString(R.string.admob_banner_ad_unit3);
        // reloadDelay is the wait used by scheduleNativeReload and scheduleBannerReload. It does
        // not affect how fast the slider rotates, which startSliderTimer fixes at 10 s.
        if (delay > 5000)
            reloadDelay = delay;
        // Runs after the unit ids are read, since each loader uses them when it is built.
        loadAllAds();
    }

    /**
     * Issues the first banner and first native requests back to back; they complete independently,
     * so their pages can arrive in either order.
     */
    public final void loadAllAds() {
        loadBannerAd1();
        loadNativeAd1();
    }

    /**
     * Rebuilds the dot row from scratch, one TextView per page, because pageCount may have grown
     * since the last call.
     */
    public final void updateDots(int position) {
        TextView[] dots = new TextView[pageCount];
        // Only index 0 of each color array is used.
        int activeColor = activity.getResources().getIntArray(R.array.array_dot_active)[0];
        int inactiveColor = activity.getResources().getIntArray(R.array.array_dot_inactive)[0];
        dotsLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            dots[i] = new TextView(activity);
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveColor);
            // The flag overload of Html.fromHtml exists only from API 24; older devices use the
            // single-argument form, and both parse the same entity text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            else
                dots[i].setText(Html.fromHtml("&#8226;"));

            dotsLayout.addView(dots[i]);
        }
        // With a single page every dot stays inactive; from two pages on, the dot at position is
        // highlighted, so position must be below pageCount.
        if (pageCount > 1)
            dots[position].setTextColor(activeColor);
    }

    public final AdSize getBannerAdSize() {
        // Use the screen width in dp as the ad width.
        int adWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density);

        // Example: a screen 1080 px wide at density 2.625 gives 411.43, truncated to 411 dp by the
        // int cast; the returned size also depends on the current orientation.
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Requests an ad from the first native unit; the loaded listener adds a page, while a load
     * failure moves the chain on to loadNativeAd2.
     */
    public final void loadNativeAd1() {
        // A successful primary request supersedes any pending delayed reload, because both reload
        // schedulers use reloadTimer.
        cancelReloadTimer();
        try {
            AdLoader.Builder builder;
            builder = new AdLoader.Builder(activity.getApplicationContext(), nativeAdUnitId1);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    try {
                        // isDestroyed exists only from API 17, so older devices rely on the
                        // finishing and configuration checks alone.
                        boolean isActivityDestroyed = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            isActivityDestroyed = activity.isDestroyed();
                        // An ad that arrives while the activity is going away is destroyed at once
                        // instead of being attached to views that will not be shown.
                        if (isActivityDestroyed || activity.isFinishing() || activity.isChangingConfigurations()) {
                            ad.destroy();
                        } else {
                            // Releases the ad this unit delivered before, since the field is about
                            // to be overwritten and would otherwise lose its only reference here.
                            if (firstNativeAd != null) {
                                firstNativeAd.destroy();
                            }
                            firstNativeAd = ad;
                            // Inflated with a null parent because the pager attaches the view
                            // itself in instantiateItem.
                            NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_layout, null);
                            populateNativeAdView(ad, adView);
                            adapter.addPage(adView);
                            adapter.notifyDataSetChanged();
                            // Incremented after addPage, so pageCount - 1 is the index of the page
                            // just added.
                            pageCount++;
                            dotsParentLayout.setVisibility(View.VISIBLE);
                            adPager.setCurrentItem(pageCount - 1, true);
                            // Restarts the rotation window now that the page set has changed.
                            startSliderTimer();
                        }
                    } catch (Exception ex) {
                        // A failure while showing the ad, not while loading it, retries the next
                        // unit after reloadDelay rather than immediately.
                        if (App.isActivityVisible()) {
                            scheduleNativeReload();
                        }
                    }
                }

            });

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // The next unit is tried only while App reports the activity visible;
                    // otherwise the native chain stops here.
                    if (App.isActivityVisible()) {
                        loadNativeAd2();
                    }
                }

                @Override
                public void onAdClicked() {

                }

            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception ex) {
            // Logs the failure to Firebase Analytics with the exception message; any error while
            // logging is dropped, so no exception leaves this method.
            try {
                analytics = FirebaseAnalytics.getInstance(activity);
                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 100);
                bundle.putString(FirebaseAnalytics.Param.MEDIUM, ex.getMessage());
                analytics.logEvent("Admob_Native1_exception", bundle);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Second link of the native chain, reached from a unit 1 load failure or from
     * scheduleNativeReload; both its load failure and its display failure fall straight through to
     * loadNativeAd3.
     */
    public final void loadNativeAd2() {
        AdLoader adLoader;
        try {
            AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), nativeAdUnitId2);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    try {
                        boolean isActivityDestroyed = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            isActivityDestroyed = activity.isDestroyed();
                        if (isActivityDestroyed || activity.isFinishing() || activity.isChangingConfigurations()) {
                            ad.destroy();
                        } else {
                            if (secondNativeAd != null) {
                                secondNativeAd.destroy();
                            }
                            secondNativeAd = ad;
                            NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_layout, null);
                            populateNativeAdView(ad, adView);
                            adapter.addPage(adView);
                            adapter.notifyDataSetChanged();
                            pageCount++;
                            dotsParentLayout.setVisibility(View.VISIBLE);
                            adPager.setCurrentItem(pageCount - 1, true);
                            startSliderTimer();
                        }
                    } catch (Exception ex) {
                        if (App.isActivityVisible()) {
                            loadNativeAd3();
                        }
                    }
                }

            });

            // A failure while setting the options is ignored, so the ad is still requested with
            // default options.
            try {
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withNativeAdOptions(adOptions);
            } catch (Exception e) {

            }

            adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (App.isActivityVisible()) {
                        loadNativeAd3();
                    }
                }

                @Override
                public void onAdClicked() {

                }

            }).build();
        } catch (Exception ex) {
            try {
                analytics = FirebaseAnalytics.getInstance(activity);
                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 101);
                bundle.putString(FirebaseAnalytics.Param.MEDIUM, ex.getMessage());
                analytics.logEvent("Admob_Native2_exception", bundle);
            } catch (Exception e) {

            }
            // Returning is required because adLoader is never assigned when building fails.
            return;
        }

        // The request is sent in its own try, so a send failure is logged separately from a build
        // failure.
        try {
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception ex) {
            try {
                analytics = FirebaseAnalytics.getInstance(activity);
                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 100);
                bundle.putString(FirebaseAnalytics.Param.MEDIUM, ex.getMessage());
                analytics.logEvent("Admob_Native2_exception", bundle);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Last native unit: only its display failure does anything further, and that triggers
     * scheduleBannerReload.
     */
    public final void loadNativeAd3() {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), nativeAdUnitId3);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    try {
                        boolean isActivityDestroyed = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            isActivityDestroyed = activity.isDestroyed();
                        if (isActivityDestroyed || activity.isFinishing() || activity.isChangingConfigurations()) {
                            ad.destroy();
                        } else {
                            if (thirdNativeAd != null) {
                                thirdNativeAd.destroy();
                            }
                            thirdNativeAd = ad;
                            NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_layout, null);
                            populateNativeAdView(ad, adView);
                            adapter.addPage(adView);
                            adapter.notifyDataSetChanged();
                            pageCount++;
                            dotsParentLayout.setVisibility(View.VISIBLE);
                            adPager.setCurrentItem(pageCount - 1, true);
                            startSliderTimer();
                        }
                    } catch (Exception ex) {
                        // When the last native unit fails while showing, the banner chain restarts
                        // after reloadDelay.
                        if (App.isActivityVisible()) {
                            scheduleBannerReload();
                        }
                    }
                }

            });

            try {
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withNativeAdOptions(adOptions);
            } catch (Exception e) {

            }

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                // Empty, so nothing more is requested after the third native unit fails to load.
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {

                }

                @Override
                public void onAdClicked() {

                }

            }).build();


            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception ex) {
            try {
                analytics = FirebaseAnalytics.getInstance(activity);
                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 101);
                bundle.putString(FirebaseAnalytics.Param.MEDIUM, ex.getMessage());
                analytics.logEvent("Admob_Native_e3xception", bundle);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Starts the banner chain with a fresh AdView for the first unit; a load failure removes any
     * shown banner page and moves on to loadBannerAd2.
     */
    public final void loadBannerAd1() {
        firstBannerAd = new AdView(activity);
        firstBannerAd.setAdUnitId(bannerAdUnitId1);
        // The size is taken from the current screen width at request time.
        AdSize adSize = getBannerAdSize();
        firstBannerAd.setAdSize(adSize);
        firstBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A banner page already in the pager, from any unit, blocks adding another, and
                // this AdView stays outside the pager.
                if (!bannerLoaded) {
                    bannerIndex = adapter.addPage(firstBannerAd);
                    adapter.notifyDataSetChanged();
                    pageCount++;
                    dotsParentLayout.setVisibility(View.VISIBLE);
                    adPager.setCurrentItem(pageCount - 1, true);
                    bannerLoaded = true;
                    startSliderTimer();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                if (bannerLoaded) {
                    // Takes the banner page out of the pager and clears the flag so a banner from
                    // the next unit can be added.
                    adapter.removePage(adPager, bannerIndex);
                    bannerLoaded = false;
                }
                try {
                    if (App.isActivityVisible()) {
                        loadBannerAd2();
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        // loadAd is posted to the UI thread, while the AdView and its listener are created on the
        // calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                firstBannerAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Second banner unit, reached when the first fails while the activity is visible; it follows
     * the same page rules as loadBannerAd1.
     */
    public final void loadBannerAd2() {
        secondBannerAd = new AdView(activity);
        secondBannerAd.setAdUnitId(bannerAdUnitId2);
        AdSize adSize = getBannerAdSize();
        secondBannerAd.setAdSize(adSize);
        secondBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!bannerLoaded) {
                    bannerIndex = adapter.addPage(secondBannerAd);
                    adapter.notifyDataSetChanged();
                    pageCount++;
                    dotsParentLayout.setVisibility(View.VISIBLE);
                    adPager.setCurrentItem(pageCount - 1, true);
                    bannerLoaded = true;
                    startSliderTimer();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                try {
                    // Removal and the next request share one try, so an exception in removal also
                    // skips loadBannerAd3 without notice.
                    if (bannerLoaded) {
                        adapter.removePage(adPager, bannerIndex);
                        bannerLoaded = false;
                    }
                    if (App.isActivityVisible()) {
                        loadBannerAd3();
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                secondBannerAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Last banner unit; on failure it only removes its page, so the banner chain ends until
     * scheduleBannerReload restarts it from unit 1.
     */
    public final void loadBannerAd3() {
        thirdBannerAd = new AdView(activity);
        thirdBannerAd.setAdUnitId(bannerAdUnitId3);
        AdSize adSize = getBannerAdSize();
        thirdBannerAd.setAdSize(adSize);
        thirdBannerAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (!bannerLoaded) {
                    bannerIndex = adapter.addPage(thirdBannerAd);
                    adapter.notifyDataSetChanged();
                    pageCount++;
                    dotsParentLayout.setVisibility(View.VISIBLE);
                    adPager.setCurrentItem(pageCount - 1, true);
                    bannerLoaded = true;
                    startSliderTimer();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                if (bannerLoaded) {
                    adapter.removePage(adPager, bannerIndex);
                    bannerLoaded = false;
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thirdBannerAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Binds the inflated layout's child views as the ad's asset views, fills them from the ad, and
     * calls setNativeAd last, after every asset view is set.
     */
    public final void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        try {

            // Set the media view.
            adView.setMediaView(adView.findViewById(R.id.ad_media));

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            // The headline and mediaContent are guaranteed to be in every NativeAd.
            ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
            // requireNonNull makes a missing view or media content throw; the catch at the end
            // swallows it, so setNativeAd is skipped and the caller's retry paths are not
            // triggered by population errors.
            Objects.requireNonNull(adView.getMediaView()).setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));

            // These assets aren't guaranteed to be in every NativeAd, so it's important to
            // check before trying to display them.
            if (nativeAd.getBody() == null) {
                // Optional text assets become INVISIBLE, keeping their space so the other views
                // don't shift.
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                // The icon uses GONE instead, so a missing icon frees its space in the layout.
                Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
            } else {
                ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(Objects.requireNonNull(nativeAd.getIcon()).getDrawable());
                Objects.requireNonNull(adView.getIconView()).setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            // getStarRating returns a Double, converted with floatValue because RatingBar takes a
            // float.
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd);
        } catch (Exception ex) {

        }
    }

    /**
     * Called by loadNativeAd1 so that a fresh request replaces a pending delayed retry.
     */
    public void cancelReloadTimer() {
        cancelTimer(reloadTimer);
    }

    /**
     * Cancels the pending retry and destroys every held ad; the native fields are nulled, while
     * the banner fields keep their destroyed views.
     */
    public void destroyAds() {
        cancelTimer(reloadTimer);
        if (firstNativeAd != null) {
            firstNativeAd.destroy();
            firstNativeAd = null;
        }
        if (secondNativeAd != null) {
            secondNativeAd.destroy();
            secondNativeAd = null;
        }
        if (thirdNativeAd != null) {
            thirdNativeAd.destroy();
            thirdNativeAd = null;
        }
        if (firstBannerAd != null)
            firstBannerAd.destroy();
        if (secondBannerAd != null)
            secondBannerAd.destroy();
        if (thirdBannerAd != null)
            thirdBannerAd.destroy();
    }

    public void onAdsPause() {
    }

    // Retries the second native ad unit after the configured delay.
    public final void scheduleNativeReload() {
        // reloadTimer is shared with scheduleBannerReload, so scheduling either reload cancels any
        // pending one.
        cancelTimer(reloadTimer);
        // The interval equals the total time, so the timer acts as a single delay that fires
        // onFinish after reloadDelay.
        reloadTimer = new CountDownTimer(reloadDelay, reloadDelay) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    // Falls back to the third native unit only if loadNativeAd2 itself throws; its
                    // load failures go through its own listeners.
                    loadNativeAd2();
                } catch (Exception ex) {
                    loadNativeAd3();
                }
            }
        }.start();
    }

    // Retries the first banner ad unit after the configured delay.
    public final void scheduleBannerReload() {
        // Cancelled first for the same reason as in scheduleNativeReload, keeping one pending
        // retry at a time.
        cancelTimer(reloadTimer);
        // Example: with reloadDelay 21000, the only event is onFinish about 21 s after start.
        reloadTimer = new CountDownTimer(reloadDelay, reloadDelay) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    // Restarts from banner unit 1; if a banner page is still shown, the new load
                    // adds nothing because bannerLoaded is true.
                    loadBannerAd1();
                } catch (Exception ex) {
                }
            }
        }.start();
    }

    /**
     * Cancels any running slider so one rotation timer exists; each call opens a fresh 30 s window
     * with ticks about every 10 s, after which rotation stops until another page is added.
     */
    public final void startSliderTimer() {
        cancelTimer(sliderTimer);
        sliderTimer = new CountDownTimer(30000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // Rotation only swaps pages 0 and 1: with three pages and page 2 shown, ticks
                    // move nothing, and with one or zero pages the timer stops itself.
                    if (adapter.getCount() > 1) {
                        if (adPager.getCurrentItem() == 0) {
                            adPager.setCurrentItem(1, true);
                        } else if (adPager.getCurrentItem() == 1) {
                            adPager.setCurrentItem(0, true);
                        }
                    } else {
                        cancelTimer(sliderTimer);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFinish() {
            }

        }.start();
    }

    /**
     * Accepts null so a timer can be cancelled before it has ever been created.
     */
    public final void cancelTimer(CountDownTimer timer) {
        if (timer != null)
            timer.cancel();
    }

    /**
     * Serves a list of prebuilt page views; the object handed to the pager for each page is the
     * view itself, which isViewFromObject compares by identity.
     */
    public class AdPagerAdapter extends PagerAdapter {
        public ArrayList<View> pageViews = new ArrayList<>();
        /**
         * Starts at -1 so the first setPrimaryItem call always acts.
         */
        public int selectedPosition = -1;

        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * Appends and returns the new index, which the banner listeners store in bannerIndex.
         */
        public int addPage(View pageView) {
            return insertPage(pageView, pageViews.size());
        }

        public int insertPage(View pageView, int position) {
            pageViews.add(position, pageView);
            return position;
        }

        /**
         * Detaching and reattaching the adapter makes the pager drop and re-create every page
         * against the shortened list; callers must pass a valid index.
         */
        public int removePage(ViewPager viewPager, int position) {
            viewPager.setAdapter(null);
            pageViews.remove(position);
            viewPager.setAdapter(this);
            // Only dotsLayout is hidden when the list empties; dotsParentLayout keeps its
            // visibility.
            if (pageViews.size() == 0)
                dotsLayout.setVisibility(View.GONE);
            return position;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Adds the stored view itself, so the same view is reused each time its page is
            // created and must have been detached by destroyItem first.
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Acts only when the primary page changes, so repeated calls for the same page do
            // nothing.
            if (position != selectedPosition) {
                // Hand the page's content view to the pager when the shown page changes.
                try {
                    // NativeAdView pages pass this cast; a page that is not a FrameLayout throws
                    // ClassCastException and is handled as an AdView in the catch, and both paths
                    // require the container to be a CustomPager.
                    FrameLayout nativeAdView = (FrameLayout) object;
                    CustomPager viewPager = (CustomPager) container;
                    if (nativeAdView != null && nativeAdView.getChildAt(0) != null) {
                        // Recorded only when a first child exists, so a page whose content is not
                        // attached yet is handled again on the next call.
                        selectedPosition = position;
                        viewPager.setCurrentView(nativeAdView.getChildAt(0));
                    }
                } catch (Exception ex) {
                    AdView bannerAdView = (AdView) object;
                    CustomPager viewPager = (CustomPager) container;
                    if (bannerAdView != null && bannerAdView.getChildAt(0) != null) {
                        selectedPosition = position;
                        viewPager.setCurrentView(bannerAdView.getChildAt(0));
                    }
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE for views no longer in the list tells notifyDataSetChanged to destroy
            // those pages, while the others keep their index.
            int index = pageViews.indexOf(object);
            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears focus first so it does not stay on a view inside the page being detached.
            final View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
            container.removeView(pageViews.get(position));
        }
    }
}
