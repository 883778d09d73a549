/*
 * Holds a score, a move count and a time in milliseconds as plain public fields.
 */
package com.allevia.islamicarts.puzzle;

public class GameState {
	
	public GameState() {}
	
	public int score;
	public int moves;
	public int timeMillis;

}
