package com.allevia.puzzle;

/**
 * Plain holder for score, total time and elapsed time.
 */
class GameState {
    public int score;
    public int totalTime;
    public int elapsedTime;
}
