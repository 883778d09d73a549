/*
 * Splash screen that plays a Lottie animation and then moves on to MainActivity, showing an
 * interstitial ad first unless a remove-ads purchase flag is stored. onCreate sets the
 * orientation, drops duplicate launcher starts and builds the fullscreen layout. onResume opens
 * MainActivity straight away when a monthly or yearly flag is true in the "billing" preferences;
 * otherwise it starts loading the ad and polling for it. A shown ad leads to MainActivity through
 * its dismiss or fail callbacks. If no ad has loaded by the fifth check, MainActivity is opened
 * directly.
 */
package com.allevia.puzzle;

import android.app.Activity;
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

public class SplashActivity extends Activity {

    /**
     * Set when an ad loads and cleared when it fails to load or is shown, so a non-null value
     * means an ad is ready to show.
     */
    public InterstitialAd interstitialAd;
    /**
     * Also marks that loading has started, because onResume only starts it while this is null.
     */
    public Handler adHandler;

    @Override
    public void onBackPressed() {
        // Opening MainActivity before calling super means Back leaves the splash for the game
        // rather than only closing it.
        openMainActivity();
        super.onBackPressed();
    }

    public final void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // MainActivity receives 1 under interstitial_ad_counter only when it is opened through
        // this method.
        intent.putExtra("interstitial_ad_counter", 1);
        finish();
        startActivity(intent);
    }

    public final void setupSplashAnimation(){
        LottieAnimationView mAnimationView = findViewById(R.id.splash_lv);
        // The animation is chosen by application ID, and other IDs keep whatever the layout sets.
        switch(getPackageName()) {
            case "com.allevia.puzzle":
                mAnimationView.setAnimation(R.raw.lod3);
                break;
            case "com.allevia.babykandi":
                mAnimationView.setAnimation(R.raw.lod4);
                break;
            default:

                break;
        }
    }

    public final void setupWindow() {
        // set window flags
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hide the navigation bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // load layout
        setContentView(R.layout.splash);
        setupSplashAnimation();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try{
            // Exactly API 26 gets an unspecified orientation and every other level gets portrait.
            // The try swallows any exception the request throws.
            if(Build.VERSION.SDK_INT==Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch(Exception e){

        }
        super.onCreate(savedInstanceState);
        // A launcher start into a task that already has an activity below this one finishes at
        // once, so the running task is shown instead of a second splash.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        setupWindow();
    }

    @Override
    public void onDestroy() {
        interstitialAd = null;
        // adHandler is still null when onResume went straight to MainActivity, and the catch
        // absorbs that case.
        try{
            adHandler.removeCallbacksAndMessages(null);
        }catch(Exception e){

        }
        adHandler = null;
        super.onDestroy();
        Runtime.getRuntime().gc();

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Either purchase flag skips the ad entirely, and the check runs on every resume.
        if (isBillingFlagSet(Config.removeAds1MonthSku) || isBillingFlagSet(Config.removeAds1YearSku)) {
            openMainActivity();
        } else if (adHandler == null) {
            // Loading and polling start together, once: a later resume finds the polling already
            // scheduled.
            loadInterstitialAd();
            scheduleAdShow();
        }
        super.onResume();

    }

    public final void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id1), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // Dismissing the ad, or failing to show it, continues to MainActivity.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        openMainActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        openMainActivity();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Once shown, the ad is dropped, so the field only ever holds an ad that
                        // has not been shown yet.
                        interstitialAd = null;
                    }
                });
            }

            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With no ad, the polling runs out and its timeout path opens MainActivity.
                interstitialAd = null;
            }
        });
    }

    /**
     * Checks once a second, 1 to 5 s after scheduling, and shows the first loaded ad. With no ad
     * after 5 s, MainActivity opens without the counter extra, and this activity finishes.
     */
    public final void scheduleAdShow() {
        adHandler = new Handler();
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A shown ad hands control to the callbacks set in loadInterstitialAd, and no
                // further check is posted.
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
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (interstitialAd != null) {
                                                                    interstitialAd.show(SplashActivity.this);
                                                                } else {
                                                                    // This is the fifth check, about 5 s after
                                                                    // scheduling.
                                                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                                                    finish();
                                                                    startActivity(intent);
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

    public final boolean isBillingFlagSet(String key) {
        SharedPreferences sharedPreferences = getBillingPrefs();
        // A missing key reads as false, so without stored purchases the ad path is taken.
        return sharedPreferences.getBoolean(key, false);
    }

    public final SharedPreferences getBillingPrefs() {
        // All purchase flags live in the private "billing" preferences file.
        return getApplicationContext().getSharedPreferences("billing", MODE_PRIVATE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super reports every key as unhandled and skips
        // Activity's own key handling.
        return false;
    }

}
