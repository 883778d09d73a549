package com.allevia.puzzle;

/**
 * Plain holder for score, moves and elapsed time.
 */
class GameState {
    public int score;
    public int moveCount;
    public int elapsedTime;
}
