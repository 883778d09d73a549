/*
 * Tests the start-up screens one activity at a time: welcome slides, splash with its timer and
 * interstitial, the main menu's play, store and exit paths, and the Email screen. Time moves only
 * through the main looper's simulated clock, via idle. next reads which activity a screen started.
 * Ads load only while a test has InterstitialAd.setTestFill on, and resetAds turns it off after
 * every test. Shared preferences carry state between screens: the first-launch flag, billing
 * purchases, and exit_counter, which chooses the prompt shown after the exit dialog.
 */
package com.allevia.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs of issue 2 past the launcher run of StartAppTest: welcome slides, splash, main menu, Email. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * Application context, used to read the same shared preferences and package manager the
     * activities use.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After public void resetAds() { InterstitialAd.setTestFill(false); }

    /**
     * idleFor runs every task posted to the main looper that falls due within ms of simulated
     * time. idle(0) runs only what is due now.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so a second call reports
     * only a later start. Null means nothing new was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test public void welcomeNextWalksTheSlidesThenStartsSplashOnceOnly() {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.view_pager);
        LinearLayout dots = a.findViewById(R.id.layoutDots);
        Button nextButton = a.findViewById(R.id.btn_next), skip = a.findViewById(R.id.btn_skip);
        int[] active = a.getResources().getIntArray(R.array.array_dot_active);
        // Four slides, with one dot view per slide in layoutDots.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());

        nextButton.performClick();
        idle(0);
        assertEquals(1, pager.getCurrentItem());
        // The dot at the current index takes the colour at that index of array_dot_active, and the
        // others do not.
        assertEquals(active[1], ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        assertFalse(active[1] == ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        nextButton.performClick();
        nextButton.performClick();
        idle(0);
        // Three Next clicks reach index 3, the last slide. There the button reads Start and Skip
        // is hidden.
        assertEquals(a.getString(R.string.start), nextButton.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        pager.setCurrentItem(2);                       // paging back restores Next and Skip
        idle(0);
        assertEquals(a.getString(R.string.next), nextButton.getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        pager.setCurrentItem(3);
        idle(0);
        // Reaching the last slide by paging starts nothing; only a button press leaves the slides.
        assertNull(next(a));

        nextButton.performClick();                     // Next on the last slide = Start
        assertEquals(SplashActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
        // Start stores IsFirstTimeLaunch false in intro_slider-welcome, and that flag is what the
        // next launch checks.
        assertFalse(app.getSharedPreferences("intro_slider-welcome", 0).getBoolean("IsFirstTimeLaunch", true));

        // With the flag stored, a new WelcomeActivity goes straight to SplashActivity during setup
        // and finishes itself.
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), next(later));
        assertTrue(later.isFinishing());
    }

    @Test public void splashPlaysLottieThenOpensMainAfterFiveSecondsWithoutAd() throws Exception {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity a = c.get();
        LottieAnimationView lottie = a.findViewById(R.id.splash_lv);
        // Lottie parses its composition off the main thread. Each round sleeps real time and then
        // idles the looper to deliver the result, for at most 50 × 100 ms.
        for (int k = 0; k < 50 && lottie.getComposition() == null; k++) { Thread.sleep(100); idle(0); }
        assertNotNull(lottie.getComposition());       // (hidden Robolectric windows keep isAnimating false)
        // If resume scheduled another timer, the later idle(6000) would find a second MainActivity
        // start.
        c.pause().resume();                           // resuming starts no second wait
        // 4900 ms plus 100 ms makes 5000: MainActivity must not start before five simulated
        // seconds, and must start at them.
        idle(4900);
        assertNull(next(a));
        idle(100);
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
        idle(6000);
        assertNull(next(a));
    }

    @Test public void splashShowsLoadedInterstitialThenMain() {
        InterstitialAd.setTestFill(true);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(0);
        // Keeps the ad object so it can be put back after the splash has used it.
        InterstitialAd ad = a.interstitialAd;
        idle(1000);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The extra of 1 tells MainActivity an interstitial was already shown. The last test shows
        // it then loads none of its own.
        assertEquals(1, main.getIntExtra("interstitial_ad_counter", 0));
        assertTrue(a.isFinishing());

        // An ad that already showed fails on a second show, and that failure path must still open
        // MainActivity within a second.
        a.interstitialAd = ad;                         // shown already: it fails to show
        a.scheduleAdShow();
        idle(1000);
        assertEquals(MainActivity.class.getName(), next(a));
    }

    @Test public void splashGoesStraightOnWithEitherAdFreePurchase() {
        InterstitialAd.setTestFill(true);
        for (String sku : new String[]{Config.removeAds1MonthSku, Config.removeAds1YearSku}) {
            // clear() drops the previous round's purchase, so each round tests one SKU alone.
            // commit writes before setup reads it.
            app.getSharedPreferences("billing", 0).edit().clear().putBoolean(sku, true).commit();
            SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // With either purchase, MainActivity starts during setup itself, with no looper time
            // and no ad.
            assertEquals(sku, MainActivity.class.getName(), next(a));
            assertTrue(a.isFinishing());
            idle(6000);
            // Even with test fill on, no interstitial is loaded and no later start follows.
            assertNull(sku, a.interstitialAd);
            assertNull(sku, next(a));
        }
    }

    @Test public void playShowsLoadedInterstitialFirstButNotAfterSplashAd() {
        InterstitialAd.setTestFill(true);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        InterstitialAd ad = m.interstitialAd;
        // With a loaded ad, Play starts nothing at once; Select_category is started only after the
        // looper runs.
        m.playButton.performClick();
        assertNull(next(m));                           // the ad is up
        idle(0);
        assertEquals(Select_category.class.getName(), next(m));
        m.interstitialAd = ad;                         // shown already: it fails to show
        m.playButton.performClick();
        idle(0);
        // A failed show clears the field and still opens Select_category, so Play never stalls on
        // a used ad.
        assertNull(m.interstitialAd);
        assertEquals(Select_category.class.getName(), next(m));

        MainActivity afterSplashAd = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("interstitial_ad_counter", 1)).setup().get();
        idle(0);
        // The counter extra of 1 stops MainActivity from loading its own interstitial.
        assertNull(afterSplashAd.interstitialAd);
        afterSplashAd.playButton.performClick();       // no ad: straight on
        assertEquals(Select_category.class.getName(), next(afterSplashAd));
        // Play also finishes MainActivity, so Back from the category screen does not return to it.
        assertTrue(afterSplashAd.isFinishing());
    }

    @Test public void gameButtonsOpenStorePagesWithWebFallback() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Button b : new Button[]{m.game1Button, m.game2Button, m.game3Button}) {
            b.performClick();
            Uri page = shadowOf(m).getNextStartedActivity().getData();
            assertEquals("market", page.getScheme());
            assertTrue(page.getQueryParameter("id").startsWith("com.acmegames."));
        }
        // no market app: the web page opens instead
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.acmegames.shooterdashboy"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        m.game2Button.performClick();
        assertEquals(web.getData(), shadowOf(m).getNextStartedActivity().getData());
    }

    /** Back, then the exit dialog's cancel with exit_counter stored at count - 1; returns the prompt shown. */
    private Dialog promptAtExit(int count, MainActivity[] out) {
        // Stores count - 1 because cancelling the exit dialog increments exit_counter to count, as
        // checked below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("exit_counter", count - 1).commit();
        // The activity is returned through out because the return value is the prompt dialog.
        MainActivity m = out[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.onBackPressed();
        // getLatestDialog is the most recently shown dialog, here the exit dialog that Back
        // opened.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
        assertEquals(count, PreferenceManager.getDefaultSharedPreferences(app).getInt("exit_counter", 0));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt must be a new dialog shown after cancel, not the exit dialog again.
        assertTrue(prompt != exit && prompt.isShowing());
        return prompt;
    }

    private static String title(Dialog d) { return ((TextView) d.findViewById(R.id.exit_dialogTitle)).getText().toString(); }

    @Test public void backOpensExitDialogAndCounterRotatesRateShareContact() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Confirm only dismisses the dialog; the activity is not finishing.
        exit.findViewById(R.id.confirm).performClick(); // confirm just closes the dialog
        assertFalse(exit.isShowing());
        assertFalse(m.isFinishing());

        MainActivity[] main = new MainActivity[1];
        // A count of 2 gives the rate prompt, 3 the share prompt and 4 the contact prompt.
        assertEquals(app.getString(R.string.rate), title(promptAtExit(2, main)));

        Dialog share = promptAtExit(3, main);
        assertEquals(app.getString(R.string.App_Sharing), title(share));
        share.findViewById(R.id.confirm).performClick();
        Intent chooser = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text carries this app's store details link, built from its package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));
        // Confirming share records share_pressed in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("share_pressed", false));
    }

    @Test public void contactPromptOpensEmailWhichSendsTheMessage() {
        MainActivity[] main = new MainActivity[1];
        Dialog contact = promptAtExit(4, main);
        assertEquals(app.getString(R.string.contact), title(contact));
        contact.findViewById(R.id.confirm).performClick();
        Intent toEmail = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(Email.class.getName(), toEmail.getComponent().getClassName());
        // Confirming contact records contact_pressed and opens Email with an explicit intent.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("contact_pressed", false));

        Email e = Robolectric.buildActivity(Email.class, toEmail).setup().get();
        ((EditText) e.findViewById(R.id.editText3)).setText("hello");
        e.findViewById(R.id.button).performClick();
        // Email sends a chooser. Its EXTRA_INTENT is a SENDTO intent with a mailto URI that
        // carries the typed text.
        Intent mail = shadowOf(e).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("hello", mail.getStringExtra(Intent.EXTRA_TEXT));
        e.findViewById(R.id.email_back).performClick();
        // email_back closes the Email screen.
        assertTrue(e.isFinishing());
    }
}
