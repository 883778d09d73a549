/*
 * Drives the category screen through its own views. Each test gets a fresh activity from start,
 * which runs the full setup and drains the main looper. It then clicks views and reads back
 * started intents, drawable resource ids, dialogs and default shared preferences. Values stored in
 * preferences, such as sound_state, exit_counter and the share and contact flags, carry over
 * between activities within a test, which lets a test check that a new screen reads stored state.
 * The After hook clears the test purchases recorded in BillingClient.
 */
package com.allevia.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.allevia.puzzle.twofourzeroeight.MainGame;
import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Issue 3, the category screen: tiles, slideshow, sound, premium panel, menu, Back/exit prompts.
 * Never touches the exit item, the exit dialog's "Yes" on a plain count, or a prompt's exit/cancel:
 * those end the process.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCategoryTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After public void unpaid() { BillingClient.clearTestPurchases(); }

    /**
     * A null intent is allowed and gives the activity a default one. Idling after setup runs work
     * the screen posts during creation before any assertion.
     */
    static Select_category start(Intent intent) {
        Select_category a = Robolectric.buildActivity(Select_category.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Returns and removes the next started activity's intent, or null when nothing was started.
     */
    private static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    /**
     * The shadow records which resource a drawable was loaded from, so icons can be compared as
     * R.drawable ids.
     */
    private static int resOf(android.graphics.drawable.Drawable d) { return shadowOf(d).getCreatedFromResId(); }

    @Test public void tilesOpenJigsawLevelsAnd2048() {
        // tiles and games are parallel arrays: tile i should open games[i].
        int[] tiles = {R.id.R_L_jigsaw_holder, R.id.R_L_eight_holder, R.id.R_L_middle_holder};
        Class<?>[] games = {TabsLight.class, Game_Level.class, MainGame.class};
        for (int i = 0; i < tiles.length; i++) {
            // A fresh screen is built per tile because the first two clicks finish it.
            Select_category a = start(null);
            a.findViewById(tiles[i]).performClick();
            Intent started = next(a);
            assertEquals(games[i].getName(), started.getComponent().getClassName());
            // jigsaw and 3x3 replace this screen; 2048 keeps it on the back stack
            assertEquals(i < 2, a.isFinishing());
        }
    }

    @Test public void slideshowStepsBothTilesEveryTwoSecondsAndWraps() {
        Select_category a = start(null);
        ImageView jig = a.findViewById(R.id.ImgJigCategory), eight = a.findViewById(R.id.ImgEightCategory);
        int[] jigs = {R.drawable.jig_anim_1, R.drawable.jig_anim_2, R.drawable.jig_anim_3, R.drawable.jig_anim_4};
        int[] slides = {R.drawable.icon_slide1, R.drawable.icon_slide2, R.drawable.icon_slide3, R.drawable.icon_slide4};
        for (int k = 0; k < 5; k++) {
            // Each 2001 ms idle passes one two-second step. Five steps prove the wrap: step 4
            // shows index 4 % 4 = 0 again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
            assertEquals("step " + k, jigs[k % 4], resOf(jig.getDrawable()));
            assertEquals("step " + k, slides[k % 4], resOf(eight.getDrawable()));
        }
    }

    @Test public void soundButtonTogglesStoredStateAndIcon() {
        Select_category a = start(null);
        View sound = a.findViewById(R.id.Sound);
        assertEquals(R.drawable.sound_on, resOf(sound.getBackground()));
        sound.performClick();
        assertEquals(R.drawable.sound_off, resOf(sound.getBackground()));
        assertFalse(prefs.getBoolean("sound_state", true));
        // a new screen reads the stored state, and the button turns it back on
        View again = start(null).findViewById(R.id.Sound);
        assertEquals(R.drawable.sound_off, resOf(again.getBackground()));
        again.performClick();
        assertEquals(R.drawable.sound_on, resOf(again.getBackground()));
        assertTrue(prefs.getBoolean("sound_state", false));
    }

    @Test public void premiumPanelSlidesUpAndBackSlidesItDown() {
        Select_category a = start(null);
        View panel = a.findViewById(R.id.remove_ads_select);
        assertEquals(View.GONE, panel.getVisibility());
        a.findViewById(R.id.remove_ads).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        Animation up = panel.getAnimation();
        assertNotNull(up);
        a.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        // A different Animation object after Back shows that the slide-up was replaced by a
        // slide-down.
        assertNotSame(up, panel.getAnimation());
        // No dialog at all means Back was used up by closing the panel and did not reach the exit
        // prompt.
        assertNull("Back only closed the panel", ShadowDialog.getLatestDialog());

        // The show_premium extra opens the panel as the screen starts.
        Select_category b = start(new Intent(app, Select_category.class).putExtra("show_premium", true));
        assertEquals(View.VISIBLE, b.findViewById(R.id.remove_ads_select).getVisibility());
    }

    @Test public void menuItemsCountWithoutDividers() {
        Select_category a = start(null);
        a.findViewById(R.id.menue_app).performClick();
        ListPopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(menu.isShowing());
        // The menu adapter puts a divider at every odd row.
        menu.performItemClick(1); // a divider: nothing happens
        assertNull(next(a));
        // adapter rows 0,2,4,6 are share, rate, more apps, contact (8 is exit: not clicked)
        String[] expected = {Intent.ACTION_CHOOSER, "market://details?id=" + app.getPackageName(),
                "market://search?q=pub:" + app.getString(R.string.Developer_Name), Email.class.getName()};
        // Rows step by two, so expected[row / 2] matches: row 4 gives expected[2], the developer
        // search URI.
        for (int row = 0; row < 8; row += 2) {
            // The menu is opened again and checked to be showing before each row is clicked.
            a.findViewById(R.id.menue_app).performClick();
            assertTrue(menu.isShowing());
            menu.performItemClick(row);
            Intent started = next(a);
            // The chooser has neither component nor data, so its action identifies it; market
            // links are told apart by data URI, and Email by component class.
            String got = started.getComponent() != null ? started.getComponent().getClassName()
                    : started.getData() != null ? started.getData().toString() : started.getAction();
            assertEquals(expected[row / 2], got);
        }
    }

    @Test public void backOpensExitDialogWhoseNoButtonOnlyCloses() {
        Select_category a = start(null);
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.exit_message),
                ((TextView) d.findViewById(R.id.exit_dialogTitle)).getText().toString());
        // The confirm-id button is the one that only closes the exit dialog: the screen keeps
        // running.
        d.findViewById(R.id.confirm).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test public void exitCountRotatesRateShareContactPrompts() {
        int[] titles = {R.string.rate, R.string.App_Sharing, R.string.contact};
        String[] confirmStarts = {null, Intent.ACTION_CHOOSER, Email.class.getName()};
        String[] confirmKeys = {null, "share_pressed", "contact_pressed"};
        for (int count = 1; count <= 3; count++) {
            // commit writes synchronously, so the stored count is in place before the new screen
            // reads it.
            prefs.edit().putInt("exit_counter", count).commit();
            Select_category a = start(null);
            a.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            // The cancel-id button does not exit on these counts; it hides the exit dialog and
            // shows the prompt chosen by the count.
            exit.findViewById(R.id.cancel).performClick();
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertFalse(exit.isShowing());
            assertTrue(prompt.isShowing());
            assertEquals(a.getString(titles[count - 1]),
                    ((TextView) prompt.findViewById(R.id.exit_dialogTitle)).getText().toString());
            // Each prompt shown advances the stored counter by one, so count 2 leaves 3.
            assertEquals(count + 1, prefs.getInt("exit_counter", 0));
            if (confirmStarts[count - 1] == null) continue; // rate's confirm exits the process
            prompt.findViewById(R.id.confirm).performClick();
            Intent started = next(a);
            assertEquals(confirmStarts[count - 1], started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getAction());
            // Confirming stores the prompt's flag (share_pressed or contact_pressed) as true.
            assertTrue(prefs.getBoolean(confirmKeys[count - 1], false));
        }
    }
}
