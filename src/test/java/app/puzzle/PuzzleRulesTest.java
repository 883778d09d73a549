/*
 * Cuts a solid red 600 by 600 picture into an n by n board with Robolectric's native graphics and
 * checks the jigsaw rules through the pieces' bitmaps and positions. setUp resets the screen width
 * and the piece id counter before each test so sizes and ids repeat from run to run. cut stores
 * the tile size and mask margin in T and m, and every check measures with them. The tests cover
 * the knob pattern, the snap zone, group merging with progress, and a save followed by a load.
 */
package app.puzzle;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dravorio.app.App;
import com.dravorio.view.Pv;
import game.Difficulty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The jigsaw rules: cut, snap zone, group merge, progress, save/load (issue 6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleRulesTest {
    Activity a;
    int T, m;

    @Before
    public void setUp() {
        App.screenWidth = 720;
        // Ids restart from the same value in each test; the save and load test compares ids and
        // relies on this.
        PuzzlePiece.resetIdCounter();
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    PuzzleBoard cut(int n) {
        Bitmap img = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        img.eraseColor(Color.RED);
        PuzzleBoard b = new PuzzleGenerator(a).createBoard(a, img, Difficulty.EASY, null, n, a);
        T = PuzzleGenerator.tileSize;
        m = MaskTile.margin;
        return b;
    }

    @SuppressWarnings("unchecked")
    static List<PuzzlePiece> pieces(PuzzleBoard b) { return b.getPieces(); }

    /**
     * A pixel counts as part of the piece when its alpha is above 128, about half opaque.
     */
    static boolean solid(PuzzlePiece p, int x, int y) { return Color.alpha(p.getBitmap().getPixel(x, y)) > 128; }

    @Test
    public void neighboursGetOppositeKnobsAndTheCutCoversThePicture() {
        int n = 4;
        List<PuzzlePiece> ps = pieces(cut(n));
        assertEquals(n * n, ps.size());
        // A piece bitmap is the tile plus a margin on each side. The sample points lie half a
        // margin in from each border, where a knob or hole shows; with T = 100 and m = 20 this
        // gives W = 140, mid = 70, in = 10 and out = 129.
        int W = T + 2 * m, mid = W / 2, in = m / 2, out = W - m / 2 - 1;
        assertEquals(W, ps.get(0).getWidth());
        for (int r = 0; r < n; r++) for (int c = 0; c < n; c++) {
            PuzzlePiece p = ps.get(r * n + c);
            // A knob on one piece must face a hole on its neighbour, so the two facing sample
            // points must disagree.
            if (c + 1 < n) assertNotEquals("h" + r + c, solid(p, out, mid), solid(ps.get(r * n + c + 1), in, mid));
            else assertFalse("right edge flat", solid(p, out, mid));
            if (r + 1 < n) assertNotEquals("v" + r + c, solid(p, mid, out), solid(ps.get((r + 1) * n + c), mid, in));
            else assertFalse("bottom edge flat", solid(p, mid, out));
            if (c == 0) assertFalse("left edge flat", solid(p, in, mid));
            if (r == 0) assertFalse("top edge flat", solid(p, mid, in));
        }
        // laid at their grid spots, the pieces leave no holes in the picture
        Bitmap out2 = Bitmap.createBitmap(T * n + 2 * m, T * n + 2 * m, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(out2);
        for (int i = 0; i < ps.size(); i++) cv.drawBitmap(ps.get(i).getBitmap(), (i % n) * T, (i / n) * T, null);
        int holes = 0;
        for (int y = m; y < m + T * n; y++) for (int x = m; x < m + T * n; x++) if (Color.alpha(out2.getPixel(x, y)) < 100) holes++;
        // Fewer than 0.5 percent of the picture's pixels may be see-through, which allows for soft
        // seams between pieces.
        assertTrue("holes " + holes, holes < T * n * T * n / 200);
    }

    @Test
    public void pieceSnapsInsideTheSnapZoneOnly() {
        PuzzleBoard b = cut(3);
        List<PuzzlePiece> ps = pieces(b);
        PuzzlePiece p0 = ps.get(0), p1 = ps.get(1), p3 = ps.get(3);
        p0.setPosX(100); p0.setPosY(100);
        // Half the margin is the snap tolerance being tested. The inside offsets lie within h of
        // the exact spot (T, 0) on both axes, and the outside offsets lie just past it.
        int h = m / 2;
        int[][] inside = {{T + h - 1, h - 1}, {T - h, -h}, {T, 0}};
        int[][] outside = {{T + h + 2, 0}, {T - h - 1, 0}, {T, h + 1}, {T, -h - 1}};
        for (int[][] set : new int[][][]{inside, outside}) for (int[] d : set) {
            boolean want = set == inside;
            p1.setPosX(100 + d[0]); p1.setPosY(100 + d[1]);
            assertEquals(want, p1.isNearLeftNeighbor()); assertEquals(want, p0.isNearRightNeighbor());
            // Swapping the offsets runs the same test for the piece below.
            p3.setPosX(100 + d[1]); p3.setPosY(100 + d[0]);
            assertEquals(want, p3.isNearTopNeighbor()); assertEquals(want, p0.isNearBottomNeighbor());
        }
        // the board view snaps a piece inside the zone to exactly one tile away, and leaves one outside
        Pv pv = new Pv(a, null);
        Pv.puzzle = b;
        Pv.gameState = 0;
        // Outside the zone, snapToNeighbors returns false and leaves the piece where it was put.
        p1.setPosX(100 + T + h + 2); p1.setPosY(100);
        assertFalse(pv.snapToNeighbors(p1));
        assertEquals(100 + T + h + 2, p1.getPosX());
        // Inside the zone, the piece moves to exactly one tile right of p0 and joins p0's group.
        p1.setPosX(100 + T + h - 1); p1.setPosY(100 - h + 1);
        assertTrue(pv.snapToNeighbors(p1));
        assertEquals(100 + T, p1.getPosX()); assertEquals(100, p1.getPosY());
        assertTrue(p0.getGroup().sameGroup(p0, p1));
    }

    @Test
    public void groupsMergeAndProgressReachesOneOnlyWhenAllJoined() {
        PuzzleBoard b = cut(3);
        List<PuzzlePiece> ps = pieces(b);
        // The spread positions keep every piece apart at first, so the board has 9 groups and zero
        // progress.
        for (int i = 0; i < 9; i++) { ps.get(i).setPosX(40 * i); ps.get(i).setPosY(500 - 30 * i); }
        assertEquals(9, b.countGroups());
        assertEquals(0.0, b.getProgress(), 0);
        PuzzlePiece p0 = ps.get(0), p1 = ps.get(1), p3 = ps.get(3), p4 = ps.get(4);
        p1.alignWithNeighbor(p0);   // {0,1}
        p4.alignWithNeighbor(p3);   // {3,4}
        assertEquals(7, b.countGroups());
        // Aligning p3 moves its whole group, so p4 ends one tile right of and one tile below p0.
        p3.alignWithNeighbor(p0);   // the whole {3,4} group moves under {0,1}
        assertEquals(6, b.countGroups());
        for (PuzzlePiece p : new PuzzlePiece[]{p1, p3, p4}) assertTrue(p0.getGroup().sameGroup(p0, p));
        assertEquals(p0.getPosX() + T, p4.getPosX()); assertEquals(p0.getPosY() + T, p4.getPosY());
        // Progress must stay below 1 until the last piece has been aligned.
        for (int i = 0; i < 9; i++) {
            assertTrue(b.getProgress() < 1);
            PuzzleBoard.alignToNeighbors(ps.get(i));
        }
        assertEquals(1, b.countGroups());
        assertEquals(1.0, b.getProgress(), 0);
        for (int i = 0; i < 9; i++) {
            assertEquals(p0.getPosX() + (i % 3) * T, ps.get(i).getPosX());
            assertEquals(p0.getPosY() + (i / 3) * T, ps.get(i).getPosY());
        }
    }

    @Test
    public void savedBoardLoadsBackWithTheSamePiecesAndGroups() {
        PuzzleBoard b = cut(3);
        List<PuzzlePiece> ps = pieces(b);
        for (int i = 0; i < 9; i++) { ps.get(i).setPosX(7 * i); ps.get(i).setPosY(300 - 11 * i); }
        ps.get(1).alignWithNeighbor(ps.get(0));
        ps.get(5).alignWithNeighbor(ps.get(8));
        // The folder is named after Difficulty.EASY, as a saved board is kept under its
        // difficulty's name.
        String dir = a.getFilesDir() + "/1/EASY/";
        b.save(a, dir, true);
        PuzzlePiece.resetIdCounter();
        List<PuzzlePiece> back = pieces(new PuzzleBoard(a, dir, a));
        assertEquals(9, back.size());
        for (int i = 0; i < 9; i++) {
            PuzzlePiece o = ps.get(i), l = back.get(i);
            assertEquals(o.getId(), l.getId());
            assertEquals(o.getPosX(), l.getPosX()); assertEquals(o.getPosY(), l.getPosY());
            assertEquals(o.getWidth(), l.getWidth());
            // Group membership must match for every pair of pieces, 81 pairs in all.
            for (int j = 0; j < 9; j++)
                assertEquals(o.getGroup().sameGroup(o, ps.get(j)), l.getGroup().sameGroup(l, back.get(j)));
        }
        // The neighbour links are rebuilt on load: in a 3 by 3 grid, piece 4 has piece 3 on its
        // left and piece 1 above.
        assertSame(back.get(3), back.get(4).getLeftNeighbor());
        assertSame(back.get(1), back.get(4).getTopNeighbor());
    }
}
