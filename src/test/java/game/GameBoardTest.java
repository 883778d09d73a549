/*
 * Checks GameBoard.move directly on 4×4 boards with fixed tiles. The board helper seeds Random(1)
 * and copies each row in. tiles counts non-zero cells, so the tile added after a move can be seen.
 * move returns true on the winning tile and false on an ordinary merge.
 */
package game;

import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 2048 rules GameBoard.move rests on (0 up, 1 right, 2 down, 3 left). */
@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {
    private static GameBoard board(int[]... rows) {
        GameBoard b = new GameBoard(4, 4, null, 400, 400);
        b.random = new Random(1);
        // Rows are cloned so the shared E row is never changed by a move.
        for (int r = 0; r < 4; r++) b.cells[r] = rows[r].clone();
        return b;
    }
    private static int tiles(GameBoard b) { int n = 0; for (int[] r : b.cells) for (int v : r) if (v != 0) n++; return n; }
    private static final int[] E = {0, 0, 0, 0};

    @Test public void rowMergesOncePerMoveFromTheEdgeAndScores() {
        GameBoard b = board(new int[]{2, 2, 2, 2}, new int[]{2, 2, 4, 0}, E, E);
        assertFalse(b.move(3));
        assertArrayEquals(new int[]{4, 4, 0, 0}, b.cells[0]);
        assertArrayEquals(new int[]{4, 4, 0, 0}, b.cells[1]); // a merged tile does not merge again
        // Row 0 gives 4 + 4 and row 1 gives 4, so the score is 12.
        assertEquals(12, b.getScore());
        assertEquals(5, tiles(b)); // four 4s and one new tile
        // merging starts at the edge the tiles move toward: 2,2,2 down gives 2 over 4
        b = board(new int[]{2, 0, 0, 0}, new int[]{2, 0, 0, 0}, new int[]{2, 0, 0, 0}, E);
        // Down merges the bottom pair first: rows 2 and 3 make a 4 at the bottom, and the top 2
        // slides onto it.
        b.move(2);
        assertEquals(4, b.cells[3][0]);
        assertEquals(2, b.cells[2][0]);
        assertEquals(4, b.getScore());
    }

    @Test public void moveThatChangesNothingAddsNoTile() {
        GameBoard b = board(new int[]{2, 4, 0, 0}, E, E, E);
        // Left finds 2 and 4 at the edge and unequal, and up finds them already in row 0. Neither
        // move changes the board, so no tile is added.
        b.move(3);
        b.move(0);
        assertEquals(2, tiles(b));
        assertEquals(0, b.getScore());
    }

    @Test public void moveReturnsTrueOnTheWinningTile() {
        GameBoard b = board(new int[]{1024, 1024, 0, 0}, E, E, E);
        assertTrue(b.move(3));
        assertEquals(2048, b.cells[0][0]);
        // The score rises by the merged value, 2048.
        assertEquals(2048, b.getScore());
    }
}
