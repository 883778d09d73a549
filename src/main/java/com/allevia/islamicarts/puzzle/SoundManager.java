/*
 * Loads six sound effects into one static SoundPool and plays them by index. init fills soundIds;
 * play does nothing until then.
 */
package com.allevia.islamicarts.puzzle;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager extends Activity {
    public static SoundPool soundPool;
    public static int[] soundIds;
    public static Context appContext;

    public static void init(Context context) {
        appContext = context;
        // Up to 7 streams at once, on the music stream; the last argument is the quality setting.
        soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        // Index order: 0 and 1 button clicks, 2 win, 3 wrong move, 4 game start, 5 piece tapped.
        soundIds = new int[6];
        // load returns an id at once while decoding goes on, so a play right after init can be
        // silent.
        soundIds[0] = soundPool.load(appContext, com.allevia.islamicarts.puzzle.R.raw.btn_clk, 1);
        soundIds[1] = soundPool.load(appContext, com.allevia.islamicarts.puzzle.R.raw.btn_clk1, 1);
        soundIds[2] = soundPool.load(appContext, com.allevia.islamicarts.puzzle.R.raw.win, 1);
        soundIds[3] = soundPool.load(appContext, com.allevia.islamicarts.puzzle.R.raw.wrong_move, 1);
        soundIds[4] = soundPool.load(appContext, com.allevia.islamicarts.puzzle.R.raw.start_game, 1);
        soundIds[5] = soundPool.load(appContext, R.raw.piece_tapped, 1);
        System.out.println(soundIds[0]);
        System.out.println(soundIds[1]);
        System.out.println(soundIds[2]);
        System.out.println(soundIds[3]);
        System.out.println(soundIds[4]);
        System.out.println(soundIds[5]);
    }

    /**
     * sound must be 0 to 5; plays at full volume on both channels, priority 1, no loop, normal
     * rate.
     */
    public static void play(int sound) {
        if (soundIds != null)
            soundPool.play(soundIds[sound], 1, 1, 1, 0, 1);
    }
}
