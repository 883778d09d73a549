/*
 * Tests the level picker and the 3×3 sliding puzzle through their own views, setting and reading
 * Game's package-visible fields directly. The board is tileOrder, nine tile numbers in row order
 * with 9 as the blank. force rewrites it, tap clicks tile n through tiles[n - 1], and
 * solvedBoardString turns it into the digit string SolverRulesTest.solvable takes, with 0 as the
 * blank. Game's static fields outlive each activity, so the Before and After hooks reset them
 * along with sound, ad test fill and the AsyncTask executor. Timed steps such as the win popup,
 * counters and ads are driven by idling the main looper for set milliseconds.
 */
package com.allevia.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Game_Level and Game (the 3×3 sliding puzzle), driven through their own views. */
@RunWith(RobolectricTestRunner.class)
public class SlidingPuzzleTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // sound on would make Music.playCorrectAnswer NPE on the win popup (no MediaPlayer here)
        prefs.edit().putBoolean("sound_state", false).commit();
        // Solver tasks run inline, so a solve click completes within the click; one test swaps in
        // a queue to hold the solver back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // moveStack and solveBlocked are static, so values left by an earlier test would otherwise
        // carry into this one.
        Game.moveStack.clear();
        Game.solveBlocked = false;
    }

    @After
    public void tearDown() {
        InterstitialAd.setTestFill(false);
        Game.levelNumber = 0;
        Game.puzzleString = null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<Game> controller;

    private Game start(int level) {
        // The level reaches Game as the "level" int extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("level", level);
        controller = Robolectric.buildActivity(Game.class, i).setup();
        Game g = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return g;
    }

    /** Puts the board in the given state (row order, 9 the blank) the way Game's reset does. */
    @SuppressWarnings("unchecked")
    private static void force(Game g, Integer... order) {
        // previousOrder is taken first, as reset does; then the same ArrayList is refilled in
        // place and the tile layout rebuilt from it. tiles[8] is tile 9, the blank, so it stays
        // hidden.
        g.previousOrder = (ArrayList) g.tileOrder.clone();
        g.tileOrder.clear();
        g.tileOrder.addAll(Arrays.asList(order));
        g.restoreTileLayout();
        g.tiles[8].setVisibility(View.GONE);
    }

    private static void tap(Game g, int tile) {
        g.tiles[tile - 1].performClick();
    }

    private static String solvedBoardString(Game g) {
        StringBuilder b = new StringBuilder();
        // For example [1,2,3,4,5,6,9,7,8] joins to "123456978" and becomes "123456078".
        for (Object n : g.tileOrder) b.append(n);
        return b.toString().replace('9', '0');
    }

    @Test
    public void levelPickerOpensOnlyPassedLevels() {
        // With passed_level 3, levels 1 to 3 open and 4 to 7 stay locked.
        prefs.edit().putInt("passed_level", 3).commit();
        Game_Level l = Robolectric.buildActivity(Game_Level.class).setup().get();
        Button[] buttons = {l.level1Button, l.level2Button, l.level3Button, l.level4Button,
                l.level5Button, l.level6Button, l.level7Button};
        for (int n = 1; n <= 7; n++) {
            // Levels 1 and 2 show forrst; level 3, although playable, shows start2 like the locked
            // ones.
            assertEquals("level " + n, n < 3 ? R.drawable.forrst : R.drawable.start2,
                    shadowOf(buttons[n - 1].getBackground()).getCreatedFromResId());
        }
        l.level4Button.performClick();
        assertNull(shadowOf(l).getNextStartedActivity());
        // The toast is the need-pass message plus a space and the stored passed level.
        assertEquals(l.getString(R.string.need_pass_level_message) + " 3", ShadowToast.getTextOfLatestToast());
        l.level3Button.performClick();
        Intent next = shadowOf(l).getNextStartedActivity();
        assertEquals(Game.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("level", 0));
        assertTrue(l.isFinishing());
    }

    @Test
    public void boardIsCutAndShuffledTapsSlideAndCount() {
        // Sound is switched on for this test only, so the wrong-move sound is recorded by the
        // SoundPool shadow.
        prefs.edit().putInt("Credits", 42).putBoolean("sound_state", true).commit();
        Game g = start(4);
        assertEquals("42", ((TextView) g.findViewById(R.id.coin_text)).getText().toString());
        for (int i = 0; i < 8; i++) {
            assertEquals(View.VISIBLE, g.tiles[i].getVisibility());
            // Each of the eight visible tiles carries a bitmap slice 80 pixels wide.
            assertEquals(80, ((BitmapDrawable) g.tiles[i].getBackground()).getBitmap().getWidth());
        }
        assertEquals(View.GONE, g.tiles[8].getVisibility());
        String shuffled = solvedBoardString(g);
        assertNotEquals("123456780", shuffled);
        assertTrue(shuffled, SolverRulesTest.solvable(shuffled));

        // The blank sits bottom-left, with 7 and 8 to its right; tile 1 is top-left and not next
        // to it.
        force(g, 1, 2, 3, 4, 5, 6, 9, 7, 8);
        tap(g, 1); // not beside the blank
        assertEquals(0, g.moveCount);
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.wrong_move));
        // The blank's layout params mark its cell. After tile 7 moves, it holds that same object,
        // so a move works by taking over the cell.
        Object blankCell = g.tiles[8].getLayoutParams();
        tap(g, 7);
        assertEquals(1, g.moveCount);
        assertEquals("1", g.moveCounter.getText().toString());
        assertSame(blankCell, g.tiles[6].getLayoutParams());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 9, 8), g.tileOrder);
        assertFalse(g.solved);
    }

    @Test
    public void winOnHighestLevelAwardsShowsPopupAndNextOpensTheNextLevel() {
        // Level 6 is the highest open level, so winning it raises passed_level to 7.
        prefs.edit().putInt("passed_level", 6).commit();
        Game g = start(6);
        idle(5000); // the chronometer's time shows on the popup
        // One move from solved: tile 8 slides left into the blank.
        force(g, 1, 2, 3, 4, 5, 6, 7, 9, 8);
        tap(g, 8);
        assertTrue(g.solved);
        assertEquals(7, prefs.getInt("passed_level", 0));
        assertEquals(90, prefs.getInt("Credits", 0));
        assertEquals("90", g.coinText.getText().toString());

        RelativeLayout container = g.findViewById(R.id.popup_container);
        // While the choreographer is paused, animation frames advance only with the idled clock,
        // so the watcher records each intermediate time text.
        ShadowChoreographer.setPaused(true); // animation frames wait for the clock: each count shows
        // Nothing appears by 1400 ms; the popup is added by 1600.
        idle(1400);
        assertEquals(0, container.getChildCount());
        idle(200);
        PopupWonView won = (PopupWonView) container.getChildAt(0);
        List<String> times = new ArrayList<>();
        times.add(won.timeBarText.getText().toString());
        won.timeBarText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int c) {}
            public void onTextChanged(CharSequence t, int a, int b, int c) {}
            public void afterTextChanged(Editable t) { times.add(t.toString()); }
        });
        idle(3000); // counters and stars
        ShadowChoreographer.setPaused(false);
        // The time counts up to the 5 seconds idled above, in more than ten updates, each shaped "
        // mm:ss" and never past the final value.
        assertEquals(" 00:05", won.timeBarText.getText().toString());
        assertTrue(times.toString(), times.size() > 10);
        for (String t : times) assertTrue(times.toString(), t.matches(" \\d\\d:\\d\\d") && t.compareTo(" 00:05") <= 0);
        assertEquals("90", won.scoreBarText.getText().toString());
        for (ImageView star : new ImageView[]{won.star1, won.star2, won.star3}) {
            assertEquals(View.VISIBLE, star.getVisibility());
            assertEquals(1f, star.getAlpha(), 0.01f);
            assertEquals(255, star.getImageAlpha());
        }
        // Next raises Game.levelNumber to 7, clears the popup, and reshuffles with the move count
        // back at 0.
        won.findViewById(R.id.button_next).performClick();
        idle(500);
        assertEquals(0, container.getChildCount());
        assertEquals(7, Game.levelNumber);
        assertEquals("7", g.solveStepsView.getText().toString());
        assertFalse(g.solved);
        assertEquals(0, g.moveCount);
        assertNotEquals("123456780", solvedBoardString(g));

        force(g, 1, 2, 3, 4, 5, 6, 7, 9, 8);
        tap(g, 8);
        // Winning level 7 raises passed_level to 8, and the popup then hides its Next button.
        assertEquals(8, prefs.getInt("passed_level", 0));
        idle(1600); // no next level after level 7
        assertEquals(View.GONE, container.getChildAt(0).findViewById(R.id.button_next).getVisibility());
    }

    @Test
    public void replayOfAPassedLevelKeepsProgressAndBackReplaysIt() {
        // Replaying level 3 when 5 is passed leaves passed_level unchanged but still pays 60
        // credits.
        prefs.edit().putInt("passed_level", 5).commit();
        Game g = start(3);
        force(g, 1, 2, 3, 4, 5, 6, 7, 9, 8);
        tap(g, 8);
        assertEquals(5, prefs.getInt("passed_level", 0));
        assertEquals(60, prefs.getInt("Credits", 0));
        idle(1600);
        RelativeLayout container = g.findViewById(R.id.popup_container);
        // The popup's back button reshuffles the same level instead of leaving it.
        container.getChildAt(0).findViewById(R.id.button_back).performClick();
        idle(500);
        assertEquals(0, container.getChildCount());
        assertEquals(3, Game.levelNumber);
        assertFalse(g.solved);
        assertEquals(0, g.moveCount);
        assertNotEquals("123456780", solvedBoardString(g));
    }

    @Test
    public void solveStepCostsFiveCreditsThenPremiumDialog() {
        // Seven credits cover one 5-credit step, leaving 2. After that, Solve All (100) and a
        // second step (5) each show the premium dialog with its price.
        prefs.edit().putInt("Credits", 7).commit();
        Game g = start(1);
        // Two moves from solved; one step slides 7 into the blank.
        force(g, 1, 2, 3, 4, 5, 6, 9, 7, 8);
        g.solveStepButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 9, 8), g.tileOrder);
        assertEquals(1, g.moveCount);
        assertEquals(2, prefs.getInt("Credits", 0));
        assertEquals("2", g.coinText.getText().toString());

        g.solveAllButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.text_premium_dialog)).getText().toString().contains(" 100 "));
        // bt_play only closes the dialog.
        d.findViewById(R.id.bt_play).performClick();
        assertFalse(d.isShowing());
        g.solveStepButton.performClick();
        d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.text_premium_dialog)).getText().toString().contains(" 5 "));
        // bt_buy opens the category screen with the premium panel and finishes the game without
        // making a move.
        d.findViewById(R.id.bt_buy).performClick();
        Intent next = shadowOf(g).getNextStartedActivity();
        assertEquals(Select_category.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("show_premium", false));
        assertTrue(g.isFinishing());
        assertEquals(1, g.moveCount);
    }

    @Test
    public void solveOnUnsolvableBoardHidesTheSolveButtons() {
        prefs.edit().putInt("Credits", 150).commit();
        Game g = start(1);
        // Swapping 1 and 2 with the blank in place gives one inversion, an odd permutation, so no
        // sequence of moves solves it.
        force(g, 2, 1, 3, 4, 5, 6, 7, 8, 9);
        g.solveStepButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, g.solveStepButton.getVisibility());
        assertEquals(View.INVISIBLE, g.solveAllButton.getVisibility());
        assertEquals(g.getString(R.string.please_try), ShadowToast.getTextOfLatestToast());
        assertEquals(0, g.moveCount);
        // A failed solve charges nothing, and the board is unchanged.
        assertEquals(150, prefs.getInt("Credits", 0));
        // Reset re-enables both solve buttons.
        g.findViewById(R.id.game_reset).performClick();
        assertTrue(g.solveStepButton.isEnabled() && g.solveAllButton.isEnabled());

        // Solve All finds nothing either: its 100 credits come back and the tiles move again
        force(g, 2, 1, 3, 4, 5, 6, 7, 8, 9);
        g.solveAllButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, g.solveAllButton.getVisibility());
        // The 100 credits taken for Solve All are refunded when it finds no solution.
        assertEquals(150, prefs.getInt("Credits", 0));
        assertEquals("150", g.coinText.getText().toString());
        // The blank is last and tile 8 sits beside it, so this tap checks that tiles accept moves
        // again.
        tap(g, 8);
        assertEquals(1, g.moveCount);
        g.findViewById(R.id.game_reset).performClick();
        assertTrue(g.solveStepButton.isEnabled() && g.solveAllButton.isEnabled());
    }

    @Test
    public void solveAllShowsProgressThenPlaysEveryMove() throws Exception {
        prefs.edit().putInt("Credits", 200).commit();
        List<Runnable> background = new ArrayList<>();
        // Queuing the solver instead of running it keeps the progress dialog on screen long enough
        // to inspect.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Game g = start(1);
        force(g, 1, 2, 3, 4, 5, 6, 9, 7, 8);
        g.solveAllButton.performClick();
        idle(500); // the solver is still running: the progress dialog shows
        DialogFragment progress = (DialogFragment) g.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(progress.getDialog().isShowing());
        assertNotNull(progress.getDialog().findViewById(R.id.progress));
        // Solve All takes its 100 credits before the solver finishes.
        assertEquals(100, prefs.getInt("Credits", 0));

        // Runs the queued solver; idling then delivers its result on the main thread.
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(g.getSupportFragmentManager().findFragmentByTag("tag"));
        // The first of the two moves has played when the activity is paused and resumed.
        assertEquals(1, g.moveCount);
        controller.pause().resume(); // leaving the app and coming back: the replay goes on
        // Waits up to about four seconds of real time, idling after each sleep, until the board is
        // solved.
        for (int i = 0; i < 40 && !g.solved; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(g.solved);
        assertEquals(2, g.moveCount);
    }

    @Test
    public void interstitialShowsOnEverySecondWinUnlessAdFree() {
        // Test fill makes interstitial loads succeed.
        InterstitialAd.setTestFill(true);
        Game g = start(1);
        InterstitialAd first = g.interstitialAd;
        assertNotNull(first);
        force(g, 1, 2, 3, 4, 5, 6, 7, 9, 8);
        tap(g, 8);
        // 1600 ms brings up the win popup, and the next 2000 ms cover showing and dismissing the
        // ad.
        idle(1600 + 2000);
        // shown and dismissed: the app has loaded its next ad
        InterstitialAd second = g.interstitialAd;
        assertNotNull(second);
        assertNotSame(first, second);

        ((RelativeLayout) g.findViewById(R.id.popup_container)).getChildAt(0)
                .findViewById(R.id.button_next).performClick();
        idle(500);
        force(g, 1, 2, 3, 4, 5, 6, 7, 9, 8);
        tap(g, 8);
        idle(1600 + 2000);
        // On the second win the same ad object remains, so no ad was shown.
        assertSame(second, g.interstitialAd);

        // With the ad-free flag in the "billing" preferences file, a new game loads no ad.
        RuntimeEnvironment.getApplication().getSharedPreferences("billing", 0).edit()
                .putBoolean(Config.AD_FREE_KEY, true).commit();
        assertNull(start(1).interstitialAd);
    }

    @Test
    public void popupMenuRowsStartTheirScreens() {
        Game g = start(2);
        String[] expected = {Intent.ACTION_CHOOSER, "market://details?id=" + g.getPackageName(),
                "market://search?q=pub:", Email.class.getName(), Select_category.class.getName()};
        for (int item = 0; item < 5; item++) {
            g.shareButton.performClick();
            ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
            // Menu items sit at even adapter positions 0, 2, 4, 6 and 8, with dividers between, so
            // item k is clicked at position 2k.
            list.performItemClick(list.getAdapter().getView(2 * item, null, list), 2 * item, 2 * item);
            Intent next = shadowOf(g).getNextStartedActivity();
            // For share, got joins the chooser action with the wrapped intent's action and so
            // starts with ACTION_CHOOSER; the market rows are compared by data URI, the rest by
            // component class.
            String got = item == 0 ? next.getAction() + next.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction()
                    : item < 3 ? next.getDataString() : next.getComponent().getClassName();
            assertTrue(item + ": " + got, got.startsWith(expected[item]));
        }
        // The last row, back to the category screen, finishes the game.
        assertTrue(g.isFinishing());
    }

    @Test
    public void resetShufflesAnewAndBackOffersTheLevelScreen() {
        Game g = start(3);
        // Tile 8 is next to the blank, so the tap counts one move; the forced board cannot come
        // from a shuffle, so the new one must differ from it.
        force(g, 2, 1, 3, 4, 5, 6, 7, 9, 8); // unsolvable: no shuffle can give it
        tap(g, 8);
        assertEquals(1, g.moveCount);
        Object[] cells = new Object[9];
        // Records which layout params each board position held before the reset.
        for (int i = 0; i < 9; i++) cells[i] = g.tiles[(Integer) g.tileOrder.get(i) - 1].getLayoutParams();
        g.findViewById(R.id.game_reset).performClick();
        assertEquals("0", g.moveCounter.getText().toString());
        String board = solvedBoardString(g);
        assertTrue(board, SolverRulesTest.solvable(board) && !board.equals("123456780"));
        // After reset, every position keeps its cell object: reset moves tile numbers between
        // cells, not the cells.
        for (int i = 0; i < 9; i++) assertSame(cells[i], g.tiles[(Integer) g.tileOrder.get(i) - 1].getLayoutParams());

        int dialogs = ShadowDialog.getShownDialogs().size();
        // A full down-and-up Back press must open exactly one dialog.
        g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // one press, one dialog
        // The cancel-id button opens the level screen and finishes the game.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        Intent next = shadowOf(g).getNextStartedActivity();
        assertEquals(Game_Level.class.getName(), next.getComponent().getClassName());
        assertTrue(g.isFinishing());
    }
}
