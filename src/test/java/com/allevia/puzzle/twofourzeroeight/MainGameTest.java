/*
 * Plays the 2048 activity MainGame through synthetic touches on its view. swipe presses at the
 * screen centre and releases offset by dx, dy, and tap presses and releases at a Button2's centre.
 * Tests write tiles straight into g.board.cells with set and seed board.random, so the tile added
 * after a move is repeatable. They then check state, score, stored best and launched intents.
 * frames advances the main looper's simulated clock, which drives MainGame's frame loop and timer.
 * The @Before and @After methods reset static state that would otherwise carry between tests.
 */
package com.allevia.puzzle.twofourzeroeight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.allevia.puzzle.Config;
import com.allevia.puzzle.R;
import com.allevia.puzzle.Select_category;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import androidx.core.content.FileProvider;
import ui.Button2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Button2 measures its text
public class MainGameTest {

    // FileProvider caches its roots statically, and each test has its own data dir
    @Before public void clearFileProviderCache() throws Exception {
        // sCache is a private static field of FileProvider, so it is reached by reflection and
        // emptied before each test.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }
    /**
     * Turns banner test fill off so ads filled by one test do not carry into the next.
     */
    @After public void resetAds() { AdView.setTestFill(false); }

    static void frames(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    static MainGame start(Intent intent) {
        MainGame g = Robolectric.buildActivity(MainGame.class, intent).setup().get();
        frames(100); // the frame loop calls setup() once the view has its size
        return g;
    }
    static void touch(MainGame g, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        g.view.dispatchTouchEvent(e);
        e.recycle();
    }
    static void swipe(MainGame g, float dx, float dy) {
        // The tests expect the larger of the two offsets to choose the direction: (-200, 10) is
        // left and (5, -200) is up.
        float cx = g.getScreenWidth() / 2f, cy = g.getScreenHeight() / 2f;
        touch(g, MotionEvent.ACTION_DOWN, cx, cy);
        touch(g, MotionEvent.ACTION_UP, cx + dx, cy + dy);
    }
    static void tap(MainGame g, Button2 b) {
        // b.x and b.y are the button's top-left corner. The integer halves of its size give the
        // centre.
        float x = b.x + b.getWidth() / 2, y = b.y + b.getHeight() / 2;
        touch(g, MotionEvent.ACTION_DOWN, x, y);
        touch(g, MotionEvent.ACTION_UP, x, y);
    }
    static int tiles(MainGame g) { int n = 0; for (int[] r : g.board.cells) for (int v : r) if (v != 0) n++; return n; }
    /**
     * clone keeps the shared E row and the test's arrays from being changed when a move writes
     * into the board's rows.
     */
    static void set(MainGame g, int[]... rows) { for (int r = 0; r < 4; r++) g.board.cells[r] = rows[r].clone(); }
    // the frame loop's redraw does not run here, so a frame is drawn by hand
    static void show(MainGame g) {
        g.view.draw(new Canvas(Bitmap.createBitmap(g.getScreenWidth(), g.getScreenHeight(), Bitmap.Config.ARGB_8888)));
    }
    /**
     * Formats the timer's milliseconds as mm:ss. Fixed width lets plain string comparison order
     * the times.
     */
    static String clock(MainGame g) { return new SimpleDateFormat("mm:ss").format(g.timer.getTime()); }
    static final int[] E = {0, 0, 0, 0};

    @Test public void tileStartsGameAndSwipesMoveAndMerge() {
        Select_category s = Robolectric.buildActivity(Select_category.class).setup().get();
        frames(0);
        s.findViewById(R.id.R_L_middle_holder).performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(MainGame.class.getName(), i.getComponent().getClassName());
        MainGame g = start(i);
        assertEquals(2, tiles(g));
        assertEquals("00:00", clock(g));

        // Seed 3 makes the position and value of each new tile the same on every run.
        g.board.random = new Random(3);
        set(g, new int[]{2, 2, 0, 0}, E, E, E);
        // Left merges 2 and 2 into 4 at column 0, and the move adds one new tile.
        swipe(g, -200, 10);
        assertEquals(4, g.board.cells[0][0]);
        assertEquals(2, tiles(g)); // the 4 and a new tile
        // Three simulated seconds let the frame loop bring the displayed score up to the board's
        // 4. The clock range allows for when the timer started.
        frames(3000);
        assertEquals(4, g.score);
        assertTrue(clock(g), clock(g).compareTo("00:02") >= 0 && clock(g).compareTo("00:03") <= 0);
        show(g);
        // each swipe direction reaches the board
        set(g, E, E, E, new int[]{8, 0, 0, 0});
        swipe(g, 5, -200);
        assertEquals(8, g.board.cells[0][0]);
        set(g, new int[]{8, 0, 0, 0}, E, E, E);
        swipe(g, 200, 0);
        assertEquals(8, g.board.cells[0][3]);
        set(g, new int[]{0, 0, 0, 8}, E, E, E);
        swipe(g, 0, 200);
        assertEquals(8, g.board.cells[3][3]);
    }

    @Test public void fullBoardEndsGameStoresBestAndOffersShareAndRestart() {
        MainGame g = start(null);
        // full, but two tiles in a column can merge: play goes on
        set(g, new int[]{2, 4, 2, 4}, new int[]{4, 2, 4, 2}, new int[]{2, 4, 2, 4}, new int[]{2, 8, 16, 32});
        swipe(g, -200, 0);
        assertEquals(g.STATE_PLAYING, g.state);
        // the last swipe merges (+8) and its new tile fills the board: nothing can merge
        set(g, new int[]{4, 4, 16, 32}, new int[]{2, 4, 2, 8}, new int[]{4, 2, 4, 2}, new int[]{2, 4, 2, 4});
        g.board.score = 600;
        swipe(g, -200, 0);
        assertEquals(g.STATE_GAME_OVER, g.state);
        assertFalse(g.won);
        // gamesSinceAd counts finished games, here the first.
        assertEquals(1, g.gamesSinceAd);
        show(g);
        assertEquals(608, g.score);
        assertEquals(608, PreferenceManager.getDefaultSharedPreferences(g).getInt("score", -1));
        // details0 holds the game's time as mm:ss, here 00:00 since no frames ran.
        assertEquals("00:00", PreferenceManager.getDefaultSharedPreferences(g).getString("details0", null));

        tap(g, g.shareGameOverButton);
        Intent share = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share attaches a FileProvider URI under this authority, which is why the provider
        // cache is cleared before each test.
        assertEquals("com.allevia.puzzle.provider", uri.getAuthority());
        tap(g, g.restartGameOverButton);
        assertEquals(g.STATE_PLAYING, g.state);
        assertEquals(2, tiles(g));
        // Restart deals two new tiles and resets the board score to 0.
        assertEquals(0, g.board.getScore());

        // the winning tile also ends the game, once even when it fills the board, with its score
        set(g, new int[]{1024, 1024, 4, 8}, new int[]{4, 2, 4, 16}, new int[]{2, 4, 2, 4}, new int[]{4, 2, 4, 2});
        g.board.score = 18508;
        swipe(g, -200, 0);
        assertEquals(g.STATE_GAME_OVER, g.state);
        assertTrue(g.won);
        assertEquals(2, g.gamesSinceAd);
        assertEquals(20556, g.score);
        assertEquals(20556, PreferenceManager.getDefaultSharedPreferences(g).getInt("score", -1));
        // a lower score keeps the stored best
        set(g, new int[]{2, 4, 2, 4}, new int[]{4, 2, 4, 2}, new int[]{2, 4, 2, 4}, new int[]{4, 2, 4, 2});
        g.state = g.STATE_PLAYING;
        g.board.score = 50;
        swipe(g, -200, 0);
        assertEquals(g.STATE_GAME_OVER, g.state);
        assertEquals(20556, PreferenceManager.getDefaultSharedPreferences(g).getInt("score", -1));
    }

    @Test public void restartAsksMenuOffersItsItemsAndBackReturns() {
        MainGame g = start(null);
        set(g, new int[]{2, 2, 2, 2}, E, E, E);
        tap(g, g.restartButton);
        assertEquals(g.STATE_RESTART_CONFIRM, g.state);
        tap(g, g.noButton);
        assertEquals(g.STATE_PLAYING, g.state);
        // No cancels the restart and leaves row 0 as it was.
        assertArrayEquals(new int[]{2, 2, 2, 2}, g.board.cells[0]);
        tap(g, g.restartButton);
        tap(g, g.yesButton);
        assertEquals(g.STATE_PLAYING, g.state);
        assertEquals(2, tiles(g));

        String time = clock(g);
        tap(g, g.menuButton);
        assertEquals(g.STATE_MENU, g.state);
        show(g);
        // 2.5 simulated seconds pass with the menu open, and the clock must show the same time
        // afterwards.
        frames(2500); // the clock stops while the menu is up
        assertEquals(time, clock(g));
        tap(g, g.howToPlayButton);
        assertEquals(g.STATE_HELP, g.state);
        show(g);
        // Back from the help screen returns to play; Back from the menu below does the same.
        g.onBackPressed();
        assertEquals(g.STATE_PLAYING, g.state);

        tap(g, g.menuButton);
        tap(g, g.rateButton);
        // Rate opens this app's market details page.
        assertEquals("market://details?id=com.allevia.puzzle", shadowOf(g).getNextStartedActivity().getDataString());
        tap(g, g.shareButton);
        assertEquals(Intent.ACTION_SEND, shadowOf(g).getNextStartedActivity().getAction());
        assertEquals(g.STATE_MENU, g.state);
        g.onBackPressed();
        assertEquals(g.STATE_PLAYING, g.state);
        assertFalse(g.isFinishing());
        tap(g, g.menuButton);
        tap(g, g.exitButton);
        assertTrue(g.isFinishing());

        MainGame h = start(null);
        // Back during play finishes the activity.
        h.onBackPressed();
        assertTrue(h.isFinishing());
    }

    @Test public void bannerShowsUnlessAdsRemoved() {
        AdView.setTestFill(true);
        MainGame g = start(null);
        frames(50);
        assertEquals(View.VISIBLE, g.bannerAdView.getVisibility());
        int ads = 0;
        for (int c = 0; c < g.layout.getChildCount(); c++) if (g.layout.getChildAt(c) instanceof AdView) ads++;
        assertEquals(1, ads); // the restart in setup replaced the first banner
        // REMOVE_ADS_KEY in the billing preferences stops MainGame from creating a banner at all,
        // so the field stays null.
        g.getSharedPreferences("billing", 0).edit().putBoolean(Config.REMOVE_ADS_KEY, true).commit();
        assertNull(start(null).bannerAdView);
    }
}
