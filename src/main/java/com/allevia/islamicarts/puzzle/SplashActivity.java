/*
 * Runs a full-screen splash with a Lottie animation and decides how to reach MainActivity.
 * onCreate fixes orientation, drops a duplicate launcher instance and builds the view; onResume
 * reads two purchase flags from the "billing" preferences and either goes straight on or starts an
 * ad load plus a chain of once-a-second checks. The load callback sets interstitialAd and the
 * checks read it, so the first check that finds it shows the ad, and the ad callbacks then open
 * MainActivity. A non-null handler marks that this has already been scheduled.
 */
package com.allevia.islamicarts.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Splash screen. Unless an ad-removal purchase is stored, it loads an interstitial and shows it,
 * then opens MainActivity when the ad is dismissed, fails to show or never arrives.
 */
public class SplashActivity extends Activity {

    public Handler handler;
    public InterstitialAd interstitialAd;

    public SplashActivity() {
    }

    /**
     * Static entry used by the ad callbacks.
     */
    public static void proceedToMain(SplashActivity activity) {
        activity.openMain();
    }









    /**
     * Passes interstitial_ad_counter as 1 to MainActivity; finish comes first, and the start still
     * goes through because the activity is only finishing.
     */
    public final void openMain() {
        int interstitialAdCounter = 1;

        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("interstitial_ad_counter", interstitialAdCounter);
        finish();
        startActivity(intent);
    }

    public final void configureAnimation() {
        LottieAnimationView lottie = findViewById(R.id.splash_lv);
        // Only this package name picks lod3; any other leaves the view's animation as it is.
        switch (getPackageName()) {
            case "com.allevia.islamicarts.puzzle":
                lottie.setAnimation(R.raw.lod3);
                break;
        }
    }

    /**
     * Checks run 1, 2, 3, 4 and 5 s after the call, each posted only when the one before found no
     * ad; only the first goes through the handler field, the rest through new Handler objects.
     */
    public final void scheduleAdShow() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (interstitialAd != null) {
                    // After show no further check is posted, so leaving the splash rests on the
                    // full-screen callback.
                    interstitialAd.show(SplashActivity.this);

                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (interstitialAd != null) {
                                interstitialAd.show(SplashActivity.this);
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (interstitialAd != null) {
                                            interstitialAd.show(SplashActivity.this);
                                        } else {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (interstitialAd != null) {
                                                        interstitialAd.show(SplashActivity.this);
                                                    } else {
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (interstitialAd != null) {
                                                                    interstitialAd.show(SplashActivity.this);
                                                                } else {
                                                                    // After five misses MainActivity starts without
                                                                    // the counter extra, and the splash finishes so
                                                                    // Back does not return to it.
                                                                    finish();
                                                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                                                }
                                                            }
                                                        }, 1000);

                                                    }
                                                }
                                            }, 1000);

                                        }
                                    }
                                }, 1000);

                            }
                        }
                    }, 1000);
                }

            }
        }, 1000);
    }


    public final SharedPreferences getBillingPrefs() {
        // A private preference file in which each SKU is a boolean key.
        return getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
    }

    public final boolean isPurchased(String sku) {
        // False when the SKU key has never been written.
        return getBillingPrefs().getBoolean(sku, false);
    }

    public final void loadAd() {
        // Loading is asynchronous; the ad unit id comes from a string resource, and the result
        // reaches the checks only through the interstitialAd field.
        InterstitialAd.load(this, this.getString(R.string.admob_interstitial_ad_unit_id1), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loadedInterstitialAd) {
                interstitialAd = loadedInterstitialAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Closing the ad is the usual way on to MainActivity.
                        proceedToMain(SplashActivity.this);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError param1AdError) {
                        // The checks stop once show is called, so the splash moves on here.
                        proceedToMain(SplashActivity.this);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared once the ad is on screen, so no later check can show the same ad
                        // again.
                        interstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError param1LoadAdError) {
                // Left null so the checks run out and the fifth one opens MainActivity.
                interstitialAd = null;
            }
        });
    }

    public final void setupSplashScreen() {
        // Below Android O portrait is requested here as well; the window goes full screen with
        // navigation hidden before the layout is set, and splash_lv must exist before
        // configureAnimation looks it up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.splash);
        configureAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back skips the ad and opens MainActivity at once, before the usual back handling.
        openMain();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // On API 26 exactly, the orientation is left unspecified; anything the request throws
            // is swallowed so creation goes on.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception exception) {
        }
        super.onCreate(savedInstanceState);

        // A launcher MAIN intent reaching an activity that is not the task root means the app
        // already has a task, so this extra instance finishes without building its view.
        if (!isTaskRoot() && getIntent().hasCategory("android.intent.category.LAUNCHER") && getIntent().getAction() != null && getIntent().getAction().equals("android.intent.action.MAIN")) {
            finish();
            return;
        }
        setupSplashScreen();
    }

    @Override
    public void onDestroy() {
        // The try covers a handler that was never created, as when a purchase sent the splash
        // straight on.
        this.interstitialAd = null;
        try {
            this.handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
        this.handler = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        // The ad is loaded and the checks scheduled once: a later resume finds handler already set.
        if (!isPurchased(Config.removeAdsMonthId) && !isPurchased(Config.removeAdsYearId)) {
            if (handler == null) {
                loadAd();
                scheduleAdShow();
            }
        } else {
            // Either stored purchase skips the ad entirely.
            openMain();
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super leaves every key event unhandled here.
        return false;
    }
}
