/*
 * Runs the home screen and its exit prompts. Start-up picks the orientation, loads an interstitial
 * ad only when the intent's counter extra is 0, reads the saved flags, wires four buttons and
 * seeds the saved puzzle lists. Play shows a loaded ad, or opens categories at once when none is
 * loaded; dismissing the ad or a failure to show it also opens categories. Back opens an exit
 * dialog, and confirming it runs handleExitPress, which raises a stored counter and uses its
 * remainder modulo 5 to choose between a rate, share or contact prompt and ending the process. A
 * failed ad load is retried every 6 seconds through a timer, and onDestroy cancels that timer.
 */
package com.allevia.islamicarts.puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import data.prefs.JigsawPrefs;

import com.lifecycle.tracking.App;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The interstitialAd and adTimer fields are also written from the ad callbacks through the static
 * helpers below.
 */
public class MainActivity extends Activity implements View.OnClickListener
{
    public Button playButton, game1Button, game2Button, game3Button;
    public Typeface typeface ;
    public SharedPreferences preferences;
    public boolean soundEnabled;
    /**
     * These three flags mirror the preference keys read in loadPreferences. Each is set to true,
     * and persisted, when the user acts on its prompt, and from then on handleExitPress skips that
     * prompt.
     */
    public boolean rateClicked = false;
    public boolean shareClicked = false;
    public boolean contactClicked = false;
    /**
     * The stored count of confirmed exits, which handleExitPress increments and saves on every
     * confirm.
     */
    public int exitCounter = 0;

    /**
     * Null whenever no ad is ready. It is set in onAdLoaded and cleared when the ad shows, fails
     * to show or fails to load, and in onDestroy.
     */
    public InterstitialAd interstitialAd;
    public CountDownTimer adTimer;
    /**
     * Loads fonts/font.ttf from assets on every call. This is a different asset from the typeface
     * field, which is used for the dialogs.
     */
    public static void setFont(TextView textView) {
        Typeface myTypeFace = Typeface.createFromAsset(textView.getContext().getAssets(),"fonts/font.ttf");
        textView.setTypeface(myTypeFace);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            // API 26 gets an unspecified orientation and every other level gets portrait. Any
            // exception from the request is swallowed, so onCreate continues either way.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {

        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);
        Intent intent = getIntent();
        // The extra defaults to 0, so a plain launch starts an ad load. Any nonzero value skips
        // the load, which leaves interstitialAd null, so Play then goes straight to categories.
        int x = intent.getIntExtra("interstitial_ad_counter", 0);
        if (x == 0) {
            loadInterstitialAd();

        }
        // preferences must be assigned before loadPreferences runs, because that method reads from
        // it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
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

        TextView tv_title_Main_Activity = findViewById(R.id.tv_title_Main_Activity);
        setFont(tv_title_Main_Activity);



        // First run: fill the saved puzzle lists with empty entries
        JigsawPrefs gp = new JigsawPrefs(this);
        ArrayList<String> j = gp.getList("jigsaw");
        ArrayList<String> s = gp.getList("jigsaw_status");
        // Seeding runs only while the stored "jigsaw" list holds fewer than 3 entries. Blank
        // entries are appended to whatever the lists already contain.
        if (j.size() < 3) {
            String[] lst = new String[0];
            try {
                // If listing the assets fails, lst stays empty, x1 becomes 1, one blank jigsaw
                // entry is added and no status entries are added.
                lst = getAssets().list("imgs");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Example: 10 files under imgs gives x1 = 11, so 11 blanks go into j and (11 - 1) / 2
            // = 5 blanks go into s. Because the division is on integers, 9 files gives x1 = 10 and
            // 4 status entries.
            int x1 = lst.length + 1;
            for (int o = 0; o < x1; o++) j.add("");
            // The list is re-read before the save, so j is written only if the stored list is
            // still short. The status list is saved unconditionally.
            if (gp.getList("jigsaw").size() < 3) gp.putList("jigsaw", j);
            for (int o = 0; o < (x1 - 1) / 2; o++) s.add("");
            gp.putList("jigsaw_status", s);
        }



    }

    /**
     * Called from onResume about 1 second after the activity resumes.
     */
    private void hideSystemUi() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }



    public static boolean isNetworkAvailable(Context context) {
        return hasActiveNetwork(context);
    }

    /**
     * Returns true whenever the system reports any active network, whether or not it is connected.
     * getActiveNetworkInfo returns null when there is no default network.
     */
    public static boolean hasActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    /**
     * Sound defaults to on, and the three prompt flags and the exit counter default to off and 0.
     */
    public final void loadPreferences() {
        rateClicked = preferences.getBoolean("rate_key", false);
        shareClicked = preferences.getBoolean("share_pressed", false);
        contactClicked = preferences.getBoolean("contact_pressed", false);
        exitCounter = preferences.getInt("exit_counter", 0);
        soundEnabled = preferences.getBoolean("sound_state", true);
    }

    /**
     * Plays sound 1 only when sound is enabled. The activity finishes before Select_category
     * starts, so Back from categories does not return to this screen.
     */
    public final void openCategories() {
        Intent catIntent = new Intent(getApplicationContext(), Select_category.class);
        if (soundEnabled) {
            SoundManager.playSound(1);
        }
        finish();
        startActivity(catIntent);
    }

    /**
     * The flag is saved before the Email activity starts, so the contact prompt is not offered
     * again.
     */
    private void contactDeveloper(Dialog exitDialog, View v) {
        contactClicked = true;
        saveFlag("contact_pressed");
        Intent u_help = new Intent(MainActivity.this, Email.class);
        startActivity(u_help);
        exitDialog.dismiss();
    }

    private void closeExitDialog(Dialog exitDialog, View v) {
        handleExitPress();
        exitDialog.dismiss();
    }

    /**
     * The counter is saved before any prompt or exit. Counters 2, 7, 12 and so on offer rating; 3,
     * 8, 13 and 18 offer sharing; 4, 9, 14 and 19 offer contact, with sharing and contact stopping
     * at 20. Example: a count of 7 shows the rate dialog if rateClicked is false, and a count of
     * 23 gives 23 % 5 = 3 but fails the under-20 test, so the process exits. When the matching
     * flag is already set, the exit happens straight away.
     */
    public final void handleExitPress() {
        exitCounter += 1;
        saveCounter("exit_counter", exitCounter);

        if (exitCounter % 5 == 2 && !rateClicked) {
            showRateDialog();
        } else if (exitCounter % 5 == 3 && !shareClicked && exitCounter < 20) {
            showShareDialog();
        } else if (exitCounter % 5 == 4 && !contactClicked && exitCounter < 20) {
            showContactDialog();
        } else {
            System.exit(0);
        }
    }

    /**
     * The rate flag is written with commit before the store opens, so it is already on disk when
     * System.exit ends the process.
     */
    private void rateAndExit(Dialog exitDialog, View v) {
        rateClicked = true;
        saveFlag("rate_key");
        openRatingPage();
        System.exit(0);
        exitDialog.dismiss();
    }

    /**
     * The text holds the share message, the app name and a store link built from this package
     * name, and the user picks the receiving app from a chooser.
     */
    public final void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "\n" + getString(R.string.ShareMsg) + " \n" + getString(R.string.app_name) +
                "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.txtShare)));
    }

    /**
     * The market: URI needs a store app to handle it. When no activity accepts it, the same
     * listing opens through an http URL instead.
     */
    public final void openRatingPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e2) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(webIntent);
        }
    }

    private void shareFromDialog(Dialog exitDialog, View v) {
        shareClicked = true;
        saveFlag("share_pressed");
        shareApp();
        exitDialog.dismiss();
    }

    /**
     * commit writes synchronously, so the flag is stored before a following System.exit.
     */
    public final void saveFlag(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    /**
     * The counter is committed synchronously, which keeps it stored even when handleExitPress then
     * ends the process.
     */
    public final void saveCounter(String key, Integer value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The dialog is 80% of mainLayout's width and 40% of its height; for example, a 1000 by 2000
     * layout gives an 800 by 800 dialog. Confirm opens the email screen, while the exit button,
     * Back or any other cancel ends the process.
     */
    public final void showContactDialog() {
        Dialog exitDialog = new Dialog(MainActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_dialog);

        RelativeLayout relLay = findViewById(R.id.mainLayout);
        int width = relLay.getWidth();
        int height = relLay.getHeight();
        width = (int) (width * 0.8);
        height = (int) (height * 0.4);
        exitDialog.getWindow().setLayout(width, height);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView exitDialogMessage = exitDialog.getWindow().findViewById(R.id.exit_dialogMessage);
        TextView exitDialogTitle = exitDialog.getWindow().findViewById(R.id.exit_dialogTitle);
        exitDialogTitle.setText(getString(R.string.contact));
        exitDialogMessage.setText(getString(R.string.contacting));
        Button confirmDialogBtn = exitDialog.getWindow().findViewById(R.id.confirm);
        Button cancelDialogBtn = exitDialog.getWindow().findViewById(R.id.cancel);
        exitDialogTitle.setTypeface(typeface);
        confirmDialogBtn.setTypeface(typeface);
        cancelDialogBtn.setTypeface(typeface);
        confirmDialogBtn.setText(getString(R.string.send_email));
        cancelDialogBtn.setText(getString(R.string.exit));

        confirmDialogBtn.setOnClickListener(v -> contactDeveloper(exitDialog, v));
        cancelDialogBtn.setOnClickListener(v -> {
            exitDialog.dismiss();
            System.exit(0);
        });

        exitDialog.setOnCancelListener(dialog -> System.exit(0));
        exitDialog.show();
    }

    /**
     * The button with id confirm only closes the dialog, and the button with id cancel runs
     * closeExitDialog and from there handleExitPress. Back just closes this dialog, because its
     * cancel listener does nothing.
     */
    public final void showExitDialog() {
        Dialog exitDialog = new Dialog(MainActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_dialog2);

        RelativeLayout relLay = findViewById(R.id.mainLayout);
        int width = relLay.getWidth();
        int height = relLay.getHeight();
        width = (int) (width * 0.8);
        height = (int) (height * 0.4);

        exitDialog.getWindow().setLayout(width, height);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView exitTitle = exitDialog.getWindow().findViewById(R.id.exit_dialogTitle);
        Button exitCancelBtn = exitDialog.getWindow().findViewById(R.id.confirm);
        Button exitConfirmBtn = exitDialog.getWindow().findViewById(R.id.cancel);
        exitTitle.setTypeface(typeface);
        exitCancelBtn.setTypeface(typeface);
        exitConfirmBtn.setTypeface(typeface);

        exitCancelBtn.setOnClickListener(v -> exitDialog.dismiss());
        exitConfirmBtn.setOnClickListener(v -> closeExitDialog(exitDialog, v));
        exitDialog.setOnCancelListener(dialog -> {
        });
        exitDialog.show();
    }

    /**
     * Shown from handleExitPress. Confirm opens the store and exits, while the exit button, Back
     * or any other cancel ends the process.
     */
    public final void showRateDialog() {
        Dialog exitDialog = new Dialog(MainActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_dialog);

        RelativeLayout relLay = findViewById(R.id.mainLayout);
        int width = relLay.getWidth();
        int height = relLay.getHeight();
        width = (int) (width * 0.8);
        height = (int) (height * 0.4);
        exitDialog.getWindow().setLayout(width, height);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView exitDialogMessage = exitDialog.getWindow().findViewById(R.id.exit_dialogMessage);
        TextView exitDialogTitle = exitDialog.getWindow().findViewById(R.id.exit_dialogTitle);
        exitDialogTitle.setText(getString(R.string.rate));
        exitDialogMessage.setText(getString(R.string.rating));
        Button confirmDialogBtn = exitDialog.getWindow().findViewById(R.id.confirm);
        Button cancelDialogBtn = exitDialog.getWindow().findViewById(R.id.cancel);
        exitDialogTitle.setTypeface(typeface);
        confirmDialogBtn.setTypeface(typeface);
        cancelDialogBtn.setTypeface(typeface);
        confirmDialogBtn.setText(getString(R.string.rate));
        cancelDialogBtn.setText(getString(R.string.exit));

        confirmDialogBtn.setOnClickListener(v -> rateAndExit(exitDialog, v));
        cancelDialogBtn.setOnClickListener(v -> {
            exitDialog.dismiss();
            System.exit(0);
        });
        exitDialog.setOnCancelListener(dialog -> System.exit(0));
        exitDialog.show();
    }

    /**
     * Shown from handleExitPress. Confirm records the share and opens the share chooser, while the
     * exit button, Back or any other cancel ends the process.
     */
    public final void showShareDialog() {
        Dialog exitDialog = new Dialog(MainActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_dialog);

        RelativeLayout relLay = findViewById(R.id.mainLayout);
        int width = relLay.getWidth();
        int height = relLay.getHeight();
        width = (int) (width * 0.8);
        height = (int) (height * 0.4);

        exitDialog.getWindow().setLayout(width, height);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView exitDialogMessage = exitDialog.getWindow().findViewById(R.id.exit_dialogMessage);
        TextView exitDialogTitle = exitDialog.getWindow().findViewById(R.id.exit_dialogTitle);
        exitDialogTitle.setText(getString(R.string.App_Sharing));
        exitDialogMessage.setText(getString(R.string.shaing));
        Button confirmDialogBtn = exitDialog.getWindow().findViewById(R.id.confirm);
        Button cancelDialogBtn = exitDialog.getWindow().findViewById(R.id.cancel);
        exitDialogTitle.setTypeface(typeface);
        confirmDialogBtn.setTypeface(typeface);
        cancelDialogBtn.setTypeface(typeface);
        confirmDialogBtn.setText(getString(R.string.App_Sharing));
        cancelDialogBtn.setText(getString(R.string.exit));

        confirmDialogBtn.setOnClickListener(v -> shareFromDialog(exitDialog, v));
        cancelDialogBtn.setOnClickListener(v -> {
            exitDialog.dismiss();
            System.exit(0);
        });
        exitDialog.setOnCancelListener(dialog -> System.exit(0));
        exitDialog.show();
    }


    /**
     * Accepts null, which is the state of adTimer when no load has failed yet.
     */
    public final void cancelTimer(CountDownTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }
    /**
     * These static helpers take the activity explicitly, and the callbacks in loadInterstitialAd
     * read and write the ad and timer fields only through them.
     */
    public static InterstitialAd getInterstitialAd(MainActivity activity) {
        return activity.interstitialAd;
    }

    public static InterstitialAd setInterstitialAd(MainActivity activity, InterstitialAd ad) {
        activity.interstitialAd = ad;
        return ad;
    }

    public static void openCategoriesFromAd(MainActivity activity) {
        activity.openCategories();
    }

    public static CountDownTimer setAdTimer(MainActivity activity, CountDownTimer timer) {
        activity.adTimer = timer;
        return timer;
    }

    public static void retryLoadInterstitialAd(MainActivity activity) {
        activity.loadInterstitialAd();
    }

    /**
     * The ad is shown at most once: it is cleared when shown or when it fails to show, and
     * closing it or its failure opens categories.
     */
    public final void loadInterstitialAd() {
        // Each call sends a new request, and the result comes back later through the callback
        // below.
        String adUnitId = getString(R.string.admob_interstitial_ad_unit_id1);
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(MainActivity.this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                setInterstitialAd(MainActivity.this, ad);
                // The content callback is attached as soon as the ad loads, so the outcome of
                // showing it routes back to openCategories.
                getInterstitialAd(MainActivity.this).setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        openCategoriesFromAd(MainActivity.this);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Cleared so a later Play tap does not retry the failing ad; categories
                        // open as they would after the ad.
                        setInterstitialAd(MainActivity.this, null);
                        openCategoriesFromAd(MainActivity.this);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        setInterstitialAd(MainActivity.this, null);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing the reference makes Play fall back to opening categories directly while
                // a retry is pending.
                setInterstitialAd(MainActivity.this, null);
                // No retry is started once the activity is destroyed, as onDestroy has already
                // cancelled the timer.
                if (isNetworkAvailable(MainActivity.this) && !isDestroyed()) {
                    // With the interval equal to the total of 6000 ms, onTick does no work and
                    // onFinish starts a fresh load after 6 seconds. Each failure stores its new
                    // timer in adTimer in place of the old one, and retries go on for as long as a
                    // network is reported.
                    setAdTimer(MainActivity.this, new CountDownTimer(6000, 6000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            retryLoadInterstitialAd(MainActivity.this);
                        }
                    }.start());
                }
            }
        });
    }



    @Override
    public void onClick(View v)
    {

        if (v == playButton)
        {
            // With no loaded ad Play opens categories directly; otherwise categories open when the
            // ad is dismissed or fails to show.
            if (interstitialAd != null) {
                interstitialAd.show(MainActivity.this);
            } else {
                openCategories();
            }

        }
        else if(v == game1Button)
        {

            // The first attempt adds the same flags as openRatingPage. If no activity accepts the
            // intent, the same link is retried without those flags.
            try{
                String link = "https://play.google.com/store/apps/details?id=com.example.cItydrivecarparking";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }catch (ActivityNotFoundException e2) {

                String link = "https://play.google.com/store/apps/details?id=com.example.cItydrivecarparking";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            }
        }
        else if(v == game2Button)
        {

            // Handled the same way as game1Button, with a different store link.
            try{
                String link = "https://play.google.com/store/apps/details?id=com.example.shooterdashboy";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }catch (ActivityNotFoundException e2) {

                String link = "https://play.google.com/store/apps/details?id=com.example.shooterdashboy";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            }
        }
        else if(v == game3Button)
        {

            // Handled the same way as game1Button, with a different store link.
            try{
                String link = "https://play.google.com/store/apps/details?id=com.example.coloringbook";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }catch (ActivityNotFoundException e2) {

                String link = "https://play.google.com/store/apps/details?id=com.example.coloringbook";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            }
        }
    }


    @Override
    public void onResume()
    {
        // The Handler is tied to the main thread's looper here, so hideSystemUi runs on the UI
        // thread after a 1000 ms delay.
        Handler handler = new Handler();
        handler.postDelayed(this::hideSystemUi, 1000);
        super.onResume();
        App.activityResumed();
    }


    @Override
    public void onPause()
    {
        super.onPause();
        App.activityPaused();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }




    @Override
    public void onDestroy()
    {
        // The ad reference is dropped and the retry timer cancelled before super.onDestroy, so no
        // later onFinish calls loadInterstitialAd on a destroyed activity.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        interstitialAd = null;
        cancelTimer(adTimer);
        super.onDestroy();
        Runtime.getRuntime().gc();

    }

    /**
     * Back does not finish the activity directly; leaving only happens through the exit dialog and
     * handleExitPress.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }


}
