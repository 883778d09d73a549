/*
 * Home screen of the puzzle app: onCreate fixes orientation, may start loading an interstitial ad,
 * reads saved flags, wires four buttons and seeds two JigsawStore lists sized from the "imgs"
 * asset folder. The play button shows the loaded ad, whose callbacks then open the category
 * screen; with no ad loaded it opens that screen directly. The other three buttons open store
 * pages, with a web fallback. The interstitialAd field is shared between the load callback, the
 * show callbacks and onClick, and a retry timer is kept until onDestroy. Pressing back starts a
 * chain of exit dialogs driven by a saved exit counter that ends in System.exit(0).
 */
package com.allevia.puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravorio.app.App;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;

import storage.JigsawStore;

public class MainActivity extends Activity implements View.OnClickListener {

    public Button playButton, game1Button, game2Button, game3Button;
    /**
     * Read from "sound_state" (default true); decides whether openCategoryScreen plays its sound.
     */
    public boolean soundOn;
    /**
     * These three flags and counter mirror saved preferences; loadPreferences fills them, and the
     * dialog handlers set them and write them back.
     */
    public boolean rated = false;
    public boolean shared = false;
    public boolean contacted = false;
    /**
     * Number of exit requests so far, kept across launches under "exit_counter".
     */
    public int counter = 0;
    /**
     * Loaded from "fonts/font1.otf" in onCreate and applied to the dialog texts, so the dialogs
     * can only be built after onCreate.
     */
    public Typeface typeface;

    /**
     * Non-null only between a successful load and the moment the ad shows or fails to show.
     */
    public InterstitialAd interstitialAd;
    /**
     * Holds the most recent retry timer after a failed ad load, so onDestroy can cancel it.
     */
    public CountDownTimer countDownTimer;

    public SharedPreferences prf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // On API 26 the orientation is left unspecified; on any other level it is locked to
            // portrait. Any exception from the call is swallowed so creation still goes on.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } catch (Exception e) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);
        Intent previousIntent = getIntent();

        // The ad is loaded only when the extra is absent or 0; a caller that passes a nonzero
        // value skips the load, and the play button then goes straight to the categories.
        int interstitial_ad_counter = previousIntent.getIntExtra("interstitial_ad_counter", 0);
        if (interstitial_ad_counter == 0)
            loadInterstitialAd();

        prf = PreferenceManager.getDefaultSharedPreferences(this);
        // Needs prf to be set on the line above; the flags are read before any dialog or click can
        // use them.
        loadPreferences();

        typeface = Typeface.createFromAsset(getAssets(), "fonts/font1.otf");
        playButton = findViewById(R.id.PlayButton);
        playButton.setOnClickListener(this);
        game1Button = findViewById(R.id.game1);
        game1Button.setOnClickListener(this);
        game2Button = findViewById(R.id.game2);
        game2Button.setOnClickListener(this);
        game3Button = findViewById(R.id.game3);
        game3Button.setOnClickListener(this);

        TextView welcomeTextView = findViewById(R.id.tv_title_Main_Activity);
        applyFont(welcomeTextView);

        // store data to check the level on each category
        JigsawStore store = new JigsawStore(this);
        ArrayList<String> catList = store.getList("jigsaw");
        ArrayList<String> statusList = store.getList("jigsaw_status");

        // Seeding runs only while fewer than 3 entries are stored, and new entries are added after
        // any that exist. For example, with 6 entries in "imgs", catList gets 7 empty strings (the
        // loop runs from 0 to 6 inclusive) and statusList gets 3 (6 / 2). If listing fails,
        // categories stays empty, so catList gets 1 entry and statusList gets none.
        if (catList.size() < 3) {

            // this to get the number of categories
            String[] categories = new String[0];
            try {
                categories = getAssets().list("imgs");
            } catch (IOException e) {
                e.printStackTrace();
            }
            int catListSize = categories.length;

            for (int index = 0; index <= catListSize; index++) {
                catList.add("");
            }

            // Reads the stored list again before writing, so "jigsaw" is written only if it still
            // holds fewer than 3 entries; "jigsaw_status" is written without that check.
            if (store.getList("jigsaw").size() < 3) store.putList("jigsaw", catList);

            for (int index = 0; index < categories.length / 2; index++) {
                statusList.add("");
            }
            store.putList("jigsaw_status", statusList);
        }
    }

    //apply the font on the theme name
    public static void applyFont(TextView welcomeTextView) {
        // Loads "fonts/font.ttf" through the view's own context, creating a new Typeface on each
        // call; it is a different font file from the typeface field.
        Context context = welcomeTextView.getContext();
        Typeface typeface = Typeface.createFromAsset(
                context.getAssets(), "fonts/font.ttf");
        welcomeTextView.setTypeface(typeface);
    }

    @Override
    public void onClick(View view) {

        if (view == playButton) {
            // The ad reference is set only after a successful load and cleared once it shows or
            // fails to show; opening the category screen is then left to those callbacks.
            if (interstitialAd != null)
                interstitialAd.show(MainActivity.this);
            else
                openCategoryScreen();
        } else if (view == game1Button) {

            // Opens the store app through a market: URI. NO_HISTORY keeps the store screen out of
            // the back stack, and MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task. If
            // no app handles market:, the catch starts a plain https store page without these
            // flags.
            Uri uri = Uri.parse("market://details?id=" + "com.acmegames.cItydrivecarparking");
            Intent goGooglePlay = new Intent(Intent.ACTION_VIEW, uri);
            goGooglePlay.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goGooglePlay);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + "com.acmegames.cItydrivecarparking")));
            }

        } else if (view == game2Button) {

            // Same store-then-web pattern as the first game button, for a different package.
            Uri uri = Uri.parse("market://details?id=" + "com.acmegames.shooterdashboy");
            Intent goGooglePlay = new Intent(Intent.ACTION_VIEW, uri);
            goGooglePlay.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goGooglePlay);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + "com.acmegames.shooterdashboy")));
            }


        } else if (view == game3Button) {
            // Same store-then-web pattern again, for the third package.
            Uri uri = Uri.parse("market://details?id=" + "com.acmegames.coloringbook");
            Intent goGooglePlay = new Intent(Intent.ACTION_VIEW, uri);
            goGooglePlay.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goGooglePlay);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + "com.acmegames.coloringbook")));
            }

        }
    }


    public void onResume() {
        // Fullscreen is applied 1000 ms after each resume through a Handler on the main thread,
        // not at once.
        new Handler().postDelayed(this::enterFullscreen, 1000);
        super.onResume();
        // Paired with App.activityPaused in onPause.
        App.activityResumed();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        // Drops the ad reference and cancels any pending retry, so a timer cannot call
        // loadInterstitialAd after the activity is gone.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        interstitialAd = null;
        cancelTimer(countDownTimer);
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Null check is needed because a timer exists only after at least one failed load.
     */
    public final void cancelTimer(CountDownTimer countdowntimer) {
        if (countdowntimer != null)
            countdowntimer.cancel();
    }

    public final void loadInterstitialAd() {
        // The ad unit id comes from a string resource. On success the ad is stored, and its show
        // callbacks route the user on to the categories.
        InterstitialAd.load(MainActivity.this, getString(R.string.admob_interstitial_ad_unit_id1),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd loadedAd) {
                        interstitialAd = loadedAd;
                        // Set full screen content callback.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad is on screen, so a later play press
                                // opens the categories directly instead of showing the same ad
                                // again.
                                interstitialAd = null;
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Moving on to categories happens on dismiss, and also on a
                                // failure to show.
                                openCategoryScreen();
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                openCategoryScreen();
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        // Retries a failed load every 6 seconds, but only while a network is
                        // active and this activity is not destroyed; otherwise no further attempt
                        // is made.
                        if (isNetworkConnected(MainActivity.this) && !isDestroyed())
                            countDownTimer = new CountDownTimer(6000, 6000) {
                                public void onTick(long millisUntilFinished) {
                                }
                                public void onFinish() {
                                    loadInterstitialAd();
                                }
                            }.start();
                    }
                });

    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when getActiveNetworkInfo returns any network info; a null result means no active
        // network.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    public final void openCategoryScreen() {
        // Built with the application context; this activity finishes before the start call, so
        // back from the category screen does not return here.
        Intent intent = new Intent(getApplicationContext(), Select_category.class);
        if (soundOn) {
            // Reached from the direct click, the ad's dismiss callback and its show-failure
            // callback, so the sound plays on every path.
            SoundManager.playSound(1);
        }
        MainActivity.this.finish();
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish with the exit dialog.
        showExitDialog();
    }

    /**
     * Exit dialog
     **/
    public final void showExitDialog() {

        // Layout exit_dialog2 with its title text left as it is. The confirm button only
        // dismisses, so the user stays here; the cancel button starts the exit sequence;
        // dismissing by back or by touching outside does nothing.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog2);

        RelativeLayout screen = findViewById(R.id.mainLayout);

        // Sized from mainLayout's current size: for a 1080 x 1920 layout the dialog is 864 x 768.
        // The layout must already be measured, or both sizes are 0.
        dialog.getWindow().setLayout(
                (int) (screen.getWidth() * 0.8),
                (int) (screen.getHeight() * 0.4));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialogTitle = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
        Button confirm = dialog.getWindow().findViewById(R.id.confirm);
        Button cancel = dialog.getWindow().findViewById(R.id.cancel);
        dialogTitle.setTypeface(typeface);
        confirm.setTypeface(typeface);
        cancel.setTypeface(typeface);
        confirm.setOnClickListener(view -> dismissDialog(dialog, view));
        cancel.setOnClickListener(view -> onExitDialogCancel(dialog, view));
        dialog.setOnCancelListener(MainActivity::onDialogCancelled);
        dialog.show();
    }

    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Empty on purpose here: cancelling the first exit dialog leaves the app running.
     */
    public static void onDialogCancelled(DialogInterface dialog) {
    }

    public final void onExitDialogCancel(Dialog dialog, View view) {
        // The counter is advanced and the next step chosen before the dialog closes.
        onExitRequested();
        dialog.dismiss();
    }

    public final void loadPreferences() {
        // Defaults apply on first launch: nothing rated, shared or contacted, counter 0, sound on.
        rated = prf.getBoolean("rate_key", false);
        shared = prf.getBoolean("share_pressed", false);
        contacted = prf.getBoolean("contact_pressed", false);
        counter = prf.getInt("exit_counter", 0);
        soundOn = prf.getBoolean("sound_state", true);
    }

    public final void onExitRequested() {
        // Saved before the choice, so every request is counted even when the process then exits.
        counter += 1;
        saveCounter("exit_counter", counter);
        // The counter modulo 5 picks the step. At 2, 7, 12, 17, 22 and so on the rate dialog
        // appears until rated, with no upper limit. At 3, 8, 13, 18 the share dialog appears, and
        // at 4, 9, 14, 19 the contact dialog, each only below 20 and until used. Any other case,
        // such as 1, 5, 23 or 2 after rating, exits at once.
        if (counter % 5 == 2 && !rated) {
            showRateDialog();
        } else if (counter % 5 == 3 && !shared && counter < 20) {
            showShareDialog();
        } else if (counter % 5 == 4 && !contacted && counter < 20) {
            showContactDialog();
        } else {
            System.exit(0);
        }

    }

    public final void showShareDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);

        RelativeLayout screen = findViewById(R.id.mainLayout);

        dialog.getWindow().setLayout(
                (int) (screen.getWidth() * 0.8),
                (int) (screen.getHeight() * 0.4));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView message = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
        TextView title = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
        title.setText(getString(R.string.App_Sharing));
        message.setText(getString(R.string.shaing));
        Button confirm = dialog.getWindow().findViewById(R.id.confirm);
        Button cancel = dialog.getWindow().findViewById(R.id.cancel);

        title.setTypeface(typeface);
        confirm.setTypeface(typeface);
        cancel.setTypeface(typeface);

        confirm.setText(getString(R.string.App_Sharing));
        cancel.setText(getString(R.string.exit));

        confirm.setOnClickListener(view -> shareFromDialog(dialog, view));
        cancel.setOnClickListener(view -> dismissAndExitShare(dialog, view));

        dialog.setOnCancelListener(MainActivity::exitOnShareCancel);

        dialog.show();
    }

    public static void dismissAndExitShare(Dialog dialog, View view) {
        dialog.dismiss();
        System.exit(0);
    }

    public static void exitOnShareCancel(DialogInterface dialog) {
        System.exit(0);
    }


    public final void shareFromDialog(Dialog dialog, View view) {
        // The flag is saved before the chooser opens, so the share dialog is not offered again
        // even if the user backs out of the chooser.
        shared = true;
        markPreferenceTrue("share_pressed");
        shareApp();
        dialog.dismiss();
    }

    public final void showContactDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);

        RelativeLayout screen = findViewById(R.id.mainLayout);

        dialog.getWindow().setLayout(
                (int) (screen.getWidth() * 0.8),
                (int) (screen.getHeight() * 0.4));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView message = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
        TextView title = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
        title.setText(getString(R.string.contact));
        message.setText(getString(R.string.contacting));
        Button confirm = dialog.getWindow().findViewById(R.id.confirm);
        Button cancel = dialog.getWindow().findViewById(R.id.cancel);

        title.setTypeface(typeface);
        confirm.setTypeface(typeface);
        cancel.setTypeface(typeface);

        confirm.setText(getString(R.string.send_email));
        cancel.setText(getString(R.string.exit));

        confirm.setOnClickListener(view -> sendEmail(dialog, view));
        cancel.setOnClickListener(view -> dismissAndExitContact(dialog, view));
        dialog.setOnCancelListener(MainActivity::exitOnContactCancel);
        dialog.show();
    }

    public static void dismissAndExitContact(Dialog dialog, View view) {
        dialog.dismiss();
        System.exit(0);
    }

    public static void exitOnContactCancel(DialogInterface dialog) {
        System.exit(0);
    }

    public final void sendEmail(Dialog dialog, View view) {
        // Saved before the Email activity starts, so the contact dialog will not return.
        contacted = true;
        markPreferenceTrue("contact_pressed");
        Intent intent = new Intent(this, Email.class);
        startActivity(intent);
        dialog.dismiss();
    }

    public final void showRateDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);

        RelativeLayout screen = findViewById(R.id.mainLayout);

        dialog.getWindow().setLayout(
                (int) (screen.getWidth() * 0.8),
                (int) (screen.getHeight() * 0.4));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView message = dialog.getWindow().findViewById(R.id.exit_dialogMessage);
        TextView title = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
        title.setText(getString(R.string.rate));
        message.setText(getString(R.string.rating));
        Button confirm = dialog.getWindow().findViewById(R.id.confirm);
        Button cancel = dialog.getWindow().findViewById(R.id.cancel);

        title.setTypeface(typeface);
        confirm.setTypeface(typeface);
        cancel.setTypeface(typeface);

        confirm.setText(getString(R.string.rate));
        cancel.setText(getString(R.string.exit));

        confirm.setOnClickListener(view -> rateAndExit(dialog, view));
        cancel.setOnClickListener(view -> dismissAndExit(dialog, view));
        dialog.setOnCancelListener(MainActivity::exitOnCancel);
        dialog.show();

    }

    public static void dismissAndExit(Dialog dialog, View view) {
        dialog.dismiss();
        System.exit(0);
    }

    public static void exitOnCancel(DialogInterface dialog) {
        System.exit(0);
    }

    public final void rateAndExit(Dialog dialog, View view) {
        rated = true;
        // commit() writes synchronously, so the flag is on disk before the rate intent is sent and
        // the process exits.
        markPreferenceTrue("rate_key");
        rateApp();
        System.exit(0);
        dialog.dismiss();
    }


    public final void shareApp() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        // The text is a newline, ShareMsg, a space and newline, the app name, a newline, then the
        // store URL built from this app's package name.
        String shareMessage = "\n" + getString(R.string.ShareMsg) + " \n" + getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=" + this.getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.txtShare)));
    }

    public final void rateApp() {
        // Same flags as the game buttons; the fallback uses an http store URL for this package and
        // carries no flags.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT;

        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goGooglePlay = new Intent(Intent.ACTION_VIEW, uri);
        goGooglePlay.addFlags(flags);
        try {
            startActivity(goGooglePlay);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    public final void markPreferenceTrue(String key) {
        SharedPreferences.Editor editor = prf.edit();
        editor.putBoolean(key, true);
        // commit() blocks until written, which the exit paths depend on because System.exit can
        // follow right away.
        editor.commit();
    }

    /**
     * Takes an Integer that is unboxed into putInt; the only caller passes the int counter.
     */
    public final void saveCounter(String key, Integer value) {
        SharedPreferences.Editor editor = prf.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        App.activityPaused();
    }

    public final void enterFullscreen() {
        // Passing the flag as both value and mask sets FLAG_FULLSCREEN and leaves the other window
        // flags unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
