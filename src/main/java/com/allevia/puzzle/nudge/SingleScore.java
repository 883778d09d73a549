/*
 * Stores one high score and its detail strings in the app's default SharedPreferences under
 * "score", "details_length" and "details0", "details1" and so on; saveHighscore writes them and
 * loadHighscore reads them back.
 */
package com.allevia.puzzle.nudge;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SingleScore {

    public static class Highscore {

        public int score;

        public String[] details;
    }

    public Screen screen;


    public SingleScore(Screen screen) {

        this.screen = screen;
    }

    public Highscore loadHighscore() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.getApplicationContext());

        // Loads the highscore of the game from SharedPreferences
        Highscore highscore = new Highscore();
        highscore.score = prefs.getInt("score", 0);

        int length = prefs.getInt("details_length", 0);

        // With no stored length, or zero, details stays null rather than an empty array.
        if (length > 0) {
            highscore.details = new String[length];
            for (int i = 0; i < highscore.details.length; i++) {
                // An entry missing within the stored length reads as "---".
                highscore.details[i] = prefs.getString("details" + i, "---");
            }
        }
        return highscore;
    }

    public void saveHighscore(Highscore highscore) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        // Saves the highscore of the game in SharedPreferences
        editor.putInt("score", highscore.score);
        editor.putInt("details_length", highscore.details.length);

        // Saving fewer details than before leaves the higher-numbered keys stored, but load stops
        // at the new length.
        for (int i = 0; i < highscore.details.length; i++) {
            editor.putString("details" + i, highscore.details[i]);
        }

        // commit writes synchronously before returning.
        editor.commit();
    }

}
