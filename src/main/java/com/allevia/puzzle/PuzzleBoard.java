/*
 * Models a 3 by 3 sliding puzzle as a nine-character string read row by row, with '0' as the
 * blank. findZero must run after board changes so the moves use the right index. Each move swaps
 * the blank with a neighbour and returns a new string without changing board. No move checks that
 * the neighbour exists on the grid.
 */
package com.allevia.puzzle;

public class PuzzleBoard {
    // Move 0 down
    public String moveDown() {
        // Example: "123405786" with zeroIndex 4 gives "123485706", as the 8 at index 7 moves up
        // into the blank.
        String movedBoard = board.substring(0, zeroIndex) + // Part up to 0
                board.substring(zeroIndex + 3, zeroIndex + 4) + // Brick under 0
                board.substring(zeroIndex + 1, zeroIndex + 3) + // Bricks between 0 and the brick under it
                "0" +
                board.substring(zeroIndex + 4);
        return movedBoard;

    }

    public String moveUp() {
        String movedBoard = board.substring(0, zeroIndex - 3) + // Part up to the brick above 0
                "0" +
                board.substring(zeroIndex - 2, zeroIndex) + // Bricks between the brick above 0 and 0
                board.charAt(zeroIndex - 3) + // Brick above 0
                board.substring(zeroIndex + 1);
        return movedBoard;

    }

    public String moveLeft() {
        String movedBoard = board.substring(0, zeroIndex - 1) +
                "0" +
                board.charAt(zeroIndex - 1) +
                board.substring(zeroIndex + 1);
        return movedBoard;
    }

    public String moveRight() {
        String movedBoard = board.substring(0, zeroIndex) +
                board.charAt(zeroIndex + 1) +
                "0" +
                board.substring(zeroIndex + 2);
        return movedBoard;
    }

    public boolean isSolved() {
        // Solved means tiles 1 to 8 in order with the blank last.
        return board.equals("123456780");

    }

    public void findZero() {
        zeroIndex = board.indexOf("0");
    }

    public String board;
    public int zeroIndex;

    public PuzzleBoard(String board) {
        this.board = board;
    }

}
