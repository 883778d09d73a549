/*
 * Robolectric tests of PlayingActivity and its board view Pv, using album picture 2 copied from
 * the assets to a real file and cut 3 by 3. Pv holds the puzzle, gameState and bringToFront as
 * statics, so tests read the board through Pv.puzzle and must reset the static state in setUp.
 * Tests place pieces by setting their positions, then send touch events with drag and touch, and
 * check group counts, game state, stored progress, saved boards and the intents the activity
 * starts. start and idleAndDraw run the main looper and draw the decor view into a bitmap, because
 * drawing is what lays out and scatters the pieces.
 */
package com.allevia.puzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.puzzle.PuzzleGenerator;
import app.puzzle.PuzzlePiece;
import com.dravorio.view.Pv;
import storage.JigsawStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** PlayingActivity and its board view Pv: cut, drag and snap, the win, save/resume, share, background, Back (issue 6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayingActivityTest {

    @Before
    public void setUp() {
        // byId orders pieces by id, and the tests treat the i-th piece as row i/3, column i%3 of
        // the picture, so ids must be counted afresh in each test.
        PuzzlePiece.resetIdCounter();
        // Clears the static vibrator held from an earlier test's activity.
        PlayingActivity.vibrator = null;
    }

    /** Picture 2 of the album, as FragmentAlbum opens it: a real file, 3 pieces a side. */
    Intent intent(String comingFrom) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The asset is copied to a real file because the activity is given a file path, not an
        // asset name.
        File f = new File(ctx.getFilesDir(), "style2.webp");
        try (InputStream in = ctx.getAssets().open("imgs/style2.webp"); OutputStream out = new FileOutputStream(f)) {
            in.transferTo(out);
        }
        JigsawStore st = new JigsawStore(ctx);
        // After a win the second entry goes from "1" to "2", which the first test checks.
        st.putList("jigsaw", new ArrayList<>(Arrays.asList("2", "1", "", "")));
        // Two entries here; the first test finds three after the win.
        st.putList("jigsaw_status", new ArrayList<>(Arrays.asList("", "")));
        // coming_from decides where Back leaves to: with "subImage" it starts SubImage and passes
        // on category_id.
        return new Intent(ctx, PlayingActivity.class).putExtra("type", "Assets").putExtra("position", 2)
                .putExtra("path", f.getAbsolutePath()).putExtra("level_dimen", 3).putExtra("coming_from", comingFrom)
                .putExtra("category_id", "7").putExtra("category_name", "Cats");
    }

    static ActivityController<PlayingActivity> start(Intent in) {
        ActivityController<PlayingActivity> c = Robolectric.buildActivity(PlayingActivity.class, in).setup();
        // Duration.ZERO runs only the tasks already due, then the first draw scatters the pieces.
        idleAndDraw(c.get(), Duration.ZERO);
        return c;
    }

    static void idleAndDraw(PlayingActivity a, Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
        View v = a.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which the decor view can have before
        // layout, so each side is at least 1.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    /** A finger put down on the piece's centre, moved by (dx, 0) in two steps and lifted. */
    static void drag(Pv pv, PuzzlePiece p, int dx) {
        // The gesture starts at the piece's centre, so it lands on that piece unless another lies
        // on top of it.
        int x = p.getPosX() + p.getWidth() / 2, y = p.getPosY() + p.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        touch(pv, MotionEvent.ACTION_DOWN, x, y, t);
        // A move of dx is sent in two halves, for example -2T goes through -T. A dx of 0 sends
        // only down and up, which is a tap.
        if (dx != 0) touch(pv, MotionEvent.ACTION_MOVE, x + dx / 2, y, t);
        if (dx != 0) touch(pv, MotionEvent.ACTION_MOVE, x + dx, y, t);
        touch(pv, MotionEvent.ACTION_UP, x + dx, y, t);
        // Idling after the lift runs the work the view posts on release before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(Pv pv, int action, float x, float y, long down) {
        // Every event of one gesture shares the same down time t; the event goes back to the pool
        // after dispatch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        pv.dispatchTouchEvent(e);
        e.recycle();
    }

    @SuppressWarnings("unchecked")
    static List<PuzzlePiece> byId() {
        // The list is copied so that sorting leaves the puzzle's own order alone, which is the
        // stacking order the third test checks.
        List<PuzzlePiece> l = new ArrayList<>(Pv.puzzle.getPieces());
        l.sort(PuzzlePiece::compareById);
        return l;
    }

    static String text(PlayingActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void dragSnapsPiecesAndTheLastSnapWins() throws Exception {
        ActivityController<PlayingActivity> c = start(intent(""));
        PlayingActivity a = c.get();
        assertEquals(9, Pv.puzzle.getPieces().size());
        // The board is saved under the picture position and level folder as soon as it is cut.
        assertTrue(new File(a.getFilesDir(), "2/EASY/puzzle_data.txt").exists());
        int T = PuzzleGenerator.tileSize;
        List<PuzzlePiece> ps = byId();
        // the first draw scatters the pieces over the board
        assertTrue(ps.stream().map(p -> p.getPosX() + "," + p.getPosY()).distinct().count() > 1);
        for (PuzzlePiece p : ps) assertTrue(p.getPosX() >= 0 && p.getPosX() < a.pv.getWidth() && p.getPosY() >= 0 && p.getPosY() < a.pv.getHeight());
        // Pieces are placed with tile spacing, and the third column is moved 2T further right.
        // With T = 100, row 0 sits at x = 10, 110 and 410, so only the first two columns touch.
        for (int i = 0; i < 9; i++) { ps.get(i).setPosX(10 + (i % 3) * T + (i % 3 == 2 ? 2 * T : 0)); ps.get(i).setPosY(60 + (i / 3) * T); }
        // a tap joins the first two columns; the third lies two tiles off and is dragged in piece by piece
        drag(a.pv, ps.get(0), 0);
        // The tap joins the six pieces of columns 0 and 1 into one group, and the three pieces of
        // column 2 stay alone: 1 + 3 = 4 groups.
        assertEquals(4, Pv.puzzle.countGroups());
        // The tap made the device vibrate for 75 ms.
        assertEquals(75, shadowOf(a.getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.piece_tapped));
        // Moving piece 2 by -2T puts it at 10 + 2T, right beside piece 1, so it joins the big
        // group.
        drag(a.pv, ps.get(2), -2 * T);
        assertEquals(3, Pv.puzzle.countGroups());
        assertEquals(0.0, Pv.gameState, 0);
        drag(a.pv, ps.get(5), -2 * T);
        drag(a.pv, ps.get(8), -2 * T);
        assertEquals(1, Pv.puzzle.countGroups());
        assertEquals(1.0, Pv.gameState, 0);
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.win));
        JigsawStore st = new JigsawStore(a);
        assertEquals(Arrays.asList("2", "2", "", ""), st.getList("jigsaw"));
        assertEquals(3, st.getList("jigsaw_status").size());
        // the board fades out, then the solved picture shows with moves and time
        idleAndDraw(a, Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, a.pv.getVisibility());
        for (int id : new int[]{R.id.solve_llHolder, R.id.solved_imv, R.id.share_picture})
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        // One tap and three drags are counted as 4 moves.
        assertEquals("Moves: 4", text(a, R.id.solved_counter));
        // The time text is passed as the assertion message, so a failure shows what was displayed.
        assertTrue(text(a, R.id.solved_Time), text(a, R.id.solved_Time).matches("Time: \\d\\d:\\d\\d"));
        // share sends the picture through the app's FileProvider
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        a.findViewById(R.id.share_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.allevia.puzzle.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // a second share is still at work when the screen is left
        ShadowPausedAsyncTask.overrideExecutor(r -> {});
        a.findViewById(R.id.share_picture).performClick();
        PlayingActivity.ShareContentTask sharing = a.shareContentTask;
        // once solved, Back leaves without asking
        a.onBackPressed();
        assertEquals(TabsLight.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        sharing.doInBackground(); // cancel does not stop a worker already running: it still shares
        assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void aSaveThatCannotBeReadGivesANewBoard() throws Exception {
        Intent in = intent("");
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "2/EASY");
        dir.mkdirs();
        // A one-character file that cannot be read as a saved board; starting still gives all 9
        // pieces instead of failing.
        java.nio.file.Files.write(new File(dir, "puzzle_data.txt").toPath(), "[".getBytes());
        start(in);
        assertEquals(9, Pv.puzzle.getPieces().size());
    }

    @Test
    public void aTouchWherePiecesOverlapTakesOnlyTheTopmost() throws Exception {
        PlayingActivity a = start(intent("")).get();
        List<PuzzlePiece> ps = byId();
        PuzzlePiece low = ps.get(0), top = ps.get(8);
        // The top piece is put exactly over the low one, so a touch at the shared centre hits
        // both.
        top.setPosX(low.getPosX());
        top.setPosY(low.getPosY());
        Pv.bringToFront(low);
        // After the two calls, top is last in the list and low is just before it, at index 7 of 9.
        Pv.bringToFront(top);
        touch(a.pv, MotionEvent.ACTION_DOWN, low.getPosX() + low.getWidth() / 2, low.getPosY() + low.getHeight() / 2, SystemClock.uptimeMillis());
        assertSame(top, a.pv.selectedPiece);
        // Low stays at index 7, so the touch picked only the topmost piece and moved nothing else.
        assertSame(low, Pv.puzzle.getPieces().get(7));
    }

    @Test
    public void backAsksThenLeavesAndReopeningResumesTheBoard() throws Exception {
        Intent in = intent("subImage");
        ActivityController<PlayingActivity> c = start(in);
        PlayingActivity a = c.get();
        int T = PuzzleGenerator.tileSize;
        List<PuzzlePiece> ps = byId();
        // Spacing of 3T/2 leaves a half-tile gap between neighbours. With T = 100, row 0 sits at x
        // = 10, 160 and 310, so no two pieces touch.
        for (int i = 0; i < 9; i++) { ps.get(i).setPosX(10 + (i % 3) * 3 * T / 2); ps.get(i).setPosY(60 + (i / 3) * 3 * T / 2); }
        // Piece 1 sits 3 px right of and 2 px above the spot beside piece 0. It is close enough
        // that the tap snaps it in, which leaves 8 groups.
        ps.get(1).setPosX(10 + T + 3); ps.get(1).setPosY(60 - 2);
        drag(a.pv, ps.get(1), 0);
        assertEquals(8, Pv.puzzle.countGroups());
        Map<Integer, List<Integer>> pos = new HashMap<>();
        // Positions are kept by id after the snap, to compare with the board once it is reopened.
        for (PuzzlePiece p : ps) pos.put(p.getId(), Arrays.asList(p.getPosX(), p.getPosY()));
        // Back asks first: "No" stays, "Yes" leaves to where the game came from
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.confirm).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SubImage.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("category_id"));
        // leaving saved the board; the same picture opens where it was left, with its picture
        c.pause().stop().destroy();
        PlayingActivity b = start(in).get();
        assertEquals(8, Pv.puzzle.countGroups());
        for (PuzzlePiece p : byId()) assertEquals(pos.get(p.getId()), Arrays.asList(p.getPosX(), p.getPosY()));
        assertNotNull(b.pv.image);
        // the background button moves on to the next background
        View layout = b.findViewById(R.id.playing_layout);
        Drawable before = layout.getBackground();
        b.findViewById(R.id.background_change).performClick();
        // One press moves the background index from 0 to 1 and sets a different drawable.
        assertEquals(1, b.background);
        assertNotSame(before, layout.getBackground());
    }
}
