package com.allevia.puzzle;

import java.util.HashMap;
import java.util.PriorityQueue;

/**
 * 8-puzzle solver: an A* search (Manhattan distance) over {@link PuzzleBoard} states, nine digits
 * read row by row with 0 for the blank, that finds a shortest solution. It fills Game.moveStack with
 * the cell of each tile to slide, the first move on top (last in the list, where Game pops it), and
 * sets Game.taskDone. A solved or unsolvable state leaves moveStack empty.
 */
public class EightPuzzleSolver {

    public static void solve(String start) {
        // A state is solvable only when its tiles (blank left out) have an even number of
        // inversions; the search would otherwise run through every reachable state in vain.
        int inversions = 0;
        // Example: 123456870 gives the tiles 12345687. That has one inversion (8 before 7), which
        // is odd, so no search runs.
        String tiles = start.replace("0", "");
        for (int i = 0; i < tiles.length(); i++)
            for (int j = i + 1; j < tiles.length(); j++)
                if (tiles.charAt(i) > tiles.charAt(j)) inversions++;
        HashMap<String, String> parent = new HashMap<>();
        HashMap<String, Integer> depth = new HashMap<>();
        // The queue is ordered by depth plus distance. The sums stay far below int range, so
        // subtracting them cannot overflow.
        PriorityQueue<Object[]> open = new PriorityQueue<>((a, b) -> (Integer) a[1] - (Integer) b[1]);
        parent.put(start, null);
        depth.put(start, 0);
        open.add(new Object[]{start, distance(start)});
        String state = null;
        // With an odd count the loop is skipped, state stays null, and no move is recorded.
        while (inversions % 2 == 0 && !open.isEmpty()) {
            state = (String) open.poll()[0];
            PuzzleBoard board = new PuzzleBoard(state);
            if (board.isSolved()) {
                break;
            }
            board.findZero();
            int zero = board.zeroIndex;
            String[] next = {
                    zero >= 3 ? board.moveUp() : null,
                    zero < 6 ? board.moveDown() : null,
                    zero % 3 != 0 ? board.moveLeft() : null,
                    zero % 3 != 2 ? board.moveRight() : null};
            int d = depth.get(state) + 1;
            for (String s : next) {
                // A better path adds a new entry instead of updating the old one, so outdated
                // entries stay queued and may be polled again.
                if (s != null && (!depth.containsKey(s) || depth.get(s) > d)) {
                    parent.put(s, state);
                    depth.put(s, d);
                    open.add(new Object[]{s, d + distance(s)});
                }
            }
            // Cleared so that an emptied queue ends with state null. Only the break on a solved
            // board keeps it.
            state = null;
        }
        // Walking back from the solved state gives the moves last to first; the blank's cell in
        // each state is the cell of the tile that was slid to reach it.
        for (; state != null && parent.get(state) != null; state = parent.get(state)) {
            Game.moveStack.add(state.indexOf('0'));
        }
        // This is set in every case, including when moveStack stays empty.
        Game.taskDone = true;
    }

    // Sum of each tile's row and column distance from its solved cell.
    public static int distance(String board) {
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            // The blank ('0') gives -1 and is skipped. Tile k belongs at cell k-1, so tile 5 at
            // cell 0 adds |0-1|+|0-1| = 2.
            int tile = board.charAt(i) - '1';
            if (tile >= 0) {
                sum += Math.abs(i / 3 - tile / 3) + Math.abs(i % 3 - tile % 3);
            }
        }
        return sum;
    }
}
