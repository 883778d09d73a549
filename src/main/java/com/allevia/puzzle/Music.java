/*
 * Plays the correct-answer sound when "sound_state" is true (default true), creating a new
 * MediaPlayer each call that resets and releases itself on completion; Shared.context must already
 * be set.
 */
package com.allevia.puzzle;

import android.media.MediaPlayer;
import android.preference.PreferenceManager;

public class Music {

    public static void playCorrectAnswer() {
        if (PreferenceManager.getDefaultSharedPreferences(Shared.context).getBoolean("sound_state", true)) {
            MediaPlayer mp = MediaPlayer.create(Shared.context, R.raw.correct_answer);
            mp.setOnCompletionListener(Music::releasePlayer);
            mp.start();
        }
    }

    public static void releasePlayer(MediaPlayer mp) {
        mp.reset();
        mp.release();
    }

}
