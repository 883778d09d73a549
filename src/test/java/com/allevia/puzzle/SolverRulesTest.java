/*
 * Checks the 8-puzzle shuffler and solver through the static Game fields they share. The tests set
 * Game.puzzleString before calling EightPuzzleGenerator.generate. EightPuzzleSolver.solve must
 * fill Game.moveStack and set Game.taskDone. Each solution is replayed from the end of the stack,
 * and each move must be one step from the blank and end on 123456780. tearDown resets those
 * statics so no test sees another's moves or start state.
 */
package com.allevia.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

/** Rules of the 3×3 puzzle: EightPuzzleGenerator's shuffles and EightPuzzleSolver's solutions (nine digits, 0 the blank). */
public class SolverRulesTest {

    @After
    public void tearDown() {
        // puzzleString and moveStack are static, so without this reset they would carry into the
        // next test method.
        Game.puzzleString = null;
        Game.moveStack.clear();
    }

    /**
     * Removes the blank and counts pairs out of order. On a 3-wide board a blank move never
     * changes that parity, so even means reachable from 123456780. Example: 123456870 leaves
     * 12345687 with one inversion (8 before 7), so it is odd and unsolvable.
     */
    static boolean solvable(String s) {
        String t = s.replace("0", "");
        int inversions = 0;
        for (int i = 0; i < t.length(); i++)
            for (int j = i + 1; j < t.length(); j++)
                if (t.charAt(i) > t.charAt(j)) inversions++;
        return inversions % 2 == 0;
    }

    @Test
    public void generatorNeverGivesTheSolvedStateAndOnlySolvableOnes() {
        // level 1 starts from the solved board, the others from their own (solvable) states
        for (String start : new String[]{null, "123456780", "867254301", "057846123"}) {
            Game.puzzleString = start;
            for (int i = 0; i < 300; i++) {
                // Three hundred draws per start state make a solved or odd-parity result likely to
                // show up if the generator can produce one.
                String s = EightPuzzleGenerator.generate();
                assertNotEquals("123456780", s);
                char[] digits = s.toCharArray();
                Arrays.sort(digits);
                // Sorting the digits and comparing with 012345678 proves each digit appears
                // exactly once.
                assertEquals("012345678", new String(digits));
                assertTrue(s, solvable(s));
            }
        }
    }

    @Test
    public void solverMovesPlayedInOrderSolveTheGivenState() {
        Game.puzzleString = "047685321";
        // The puzzleString set just above makes the three generate calls shuffle from that state,
        // so random states join the fixed ones.
        String[] states = {"123456708", "867254301", "806547231", EightPuzzleGenerator.generate(), EightPuzzleGenerator.generate(), EightPuzzleGenerator.generate()};
        for (String start : states) {
            Game.moveStack.clear();
            Game.taskDone = false;
            EightPuzzleSolver.solve(start);
            assertTrue(Game.taskDone);
            assertTrue(start, Game.moveStack.size() > 0);
            char[] board = start.toCharArray();
            // Game pops from the end: the last entry is the first move, a cell next to the blank
            for (int i = Game.moveStack.size() - 1; i >= 0; i--) {
                int cell = (Integer) Game.moveStack.get(i);
                int blank = new String(board).indexOf('0');
                // The moved cell must be at Manhattan distance 1 from the blank. For 123456708 the
                // blank is at 7 (row 2, column 1), and cell 8 (row 2, column 2) gives 0 + 1 = 1.
                assertEquals(start, 1, Math.abs(cell / 3 - blank / 3) + Math.abs(cell % 3 - blank % 3));
                board[blank] = board[cell];
                board[cell] = '0';
            }
            assertEquals(start, "123456780", new String(board));
        }
    }

    @Test
    public void solvedOrUnsolvableStateGivesNoMoves() {
        // Each case has zero or odd inversions. 123456780 is already solved, 123456870 and
        // 213456780 have one inversion each, and 087654312 has 27.
        for (String start : new String[]{"123456780", "123456870", "213456780", "087654312"}) {
            Game.moveStack.clear();
            Game.taskDone = false;
            EightPuzzleSolver.solve(start);
            assertTrue(Game.taskDone);
            assertEquals(start, 0, Game.moveStack.size());
        }
    }
}
