/*
 * Loads six sound effects into one static SoundPool and plays them by index 0 to 5. loadSounds
 * must run first; until then playSound does nothing.
 */
package com.allevia.puzzle;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager extends Activity {
	public static Context context;

	public static SoundPool soundPool;
	public static int[] soundIds;

	public static void loadSounds(Context ctx) {
		// initialize the context
		context = ctx;

		// At most 7 streams can play at once.
		soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

		// load sound assets
		soundIds = new int[6];
		// Each load returns a sound ID at once while decoding continues in the background, so a
		// sound played too soon may be silent.
		soundIds[0] = soundPool.load(context, R.raw.btn_clk, 1);
		soundIds[1] = soundPool.load(context, R.raw.btn_clk1, 1);
		soundIds[2] = soundPool.load(context, R.raw.win, 1);
		soundIds[3] = soundPool.load(context, R.raw.wrong_move, 1);
		soundIds[4] = soundPool.load(context, R.raw.start_game, 1);
		soundIds[5] = soundPool.load(context, R.raw.piece_tapped, 1);
		System.out.println(soundIds[0]);
		System.out.println(soundIds[1]);
		System.out.println(soundIds[2]);
		System.out.println(soundIds[3]);
		System.out.println(soundIds[4]);
		System.out.println(soundIds[5]);

	}

	public static void playSound(int index) {
		// An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		if (soundIds != null)
			soundPool.play(soundIds[index], 1, 1, 1, 0, 1);
	}

	/** The same as playSound. */
	public static void play(int index) {
		playSound(index);
	}
}
