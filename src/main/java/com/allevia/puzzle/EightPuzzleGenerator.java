package com.allevia.puzzle;

import java.util.Random;

/**
 * Puzzle generator: shuffles the level's start state (Game.puzzleString, or the solved board when
 * none is set) by random slides of the blank, so the result is always solvable, and repeats until
 * it is not the solved board. Same format as PuzzleBoard: nine digits, 0 for the blank.
 */
public class EightPuzzleGenerator {
    public static final Random random = new Random();

    public static String generate() {
        // The default start, 123456780, is the solved board with the blank in the last cell.
        String start = Game.puzzleString != null ? Game.puzzleString : "123456780";
        PuzzleBoard board = new PuzzleBoard(start);
        do {
            // Each round makes ten random tries. A try toward the board edge is ignored, and a
            // slide may undo the one before.
            for (int i = 0; i < 10; i++) {
                // zeroIndex is refreshed after each slide.
                board.findZero();
                int zero = board.zeroIndex;
                switch (random.nextInt(4)) {
                    case 0: if (zero >= 3) board.board = board.moveUp(); break;
                    case 1: if (zero < 6) board.board = board.moveDown(); break;
                    case 2: if (zero % 3 != 0) board.board = board.moveLeft(); break;
                    default: if (zero % 3 != 2) board.board = board.moveRight(); break;
                }
            }
        } while (board.isSolved());
        return board.board;
    }
}
