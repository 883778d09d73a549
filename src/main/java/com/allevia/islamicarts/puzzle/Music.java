/*
 * Plays the correct-answer sound through Shared.context when the "sound_state" preference, which
 * defaults to on, is enabled. Each call creates its own player, which resets and releases itself
 * when playback completes.
 */
package com.allevia.islamicarts.puzzle;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

public class Music {

    public static void playCorrectSound() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Shared.context);
        boolean soundEnabled = preferences.getBoolean("sound_state", true);
        if (soundEnabled) {
            MediaPlayer mp = MediaPlayer.create(
                    Shared.context, R.raw.correct_answer);
            mp.setOnCompletionListener(mediaPlayer -> {
                mediaPlayer.reset();
                mediaPlayer.release();
            });
            mp.start();
        }
    }
}
