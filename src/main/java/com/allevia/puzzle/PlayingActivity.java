/*
 * Loads a puzzle picture from a file path, a content Uri string or a bundled asset, then either
 * resumes a saved game or starts a new one from that picture, and adds background cycling, sharing
 * and back navigation around it. Control runs from onCreate through initViews (intent extras and
 * listeners), loadSettings and startPuzzle, which fills the static puzzleBitmap and hands either
 * the saved-game directory or the bitmap to pv. The static fields (the bitmap, the timer fields
 * elapsedTime, sessionStart and pauseTime, position, level_dimen, soundOn, vibrator) are shared by
 * every instance of the activity. onPause stamps pauseTime and saves the game; onDestroy clears
 * the statics and recycles the bitmap. Sharing runs on an AsyncTask worker that overlays a mask,
 * writes a PNG to the cache and sends a share intent.
 */
package com.allevia.puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dravorio.view.Pv;
import com.dravorio.app.App;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import storage.JigsawStore;
import game.Difficulty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PlayingActivity extends Activity{

	/**
	 * Static so the share task and getPuzzleBitmap can reach it; it outlives the activity instance
	 * until onDestroy recycles it and sets it to null.
	 */
	public static Bitmap puzzleBitmap;
	public static Vibrator vibrator;
	public Pv pv;
	public int cat;
	public String catName = "", catId = "" ;
	public String type = "Normal";
	public String path = "";
	public String secPath = "";
	public static int position = 1;
	public Difficulty difficulty;
	public Button back, shareBtn, backgroundBtn;
	public boolean fromZoomMode = false;
	public static ArrayList<String> jigsawList = new ArrayList<String>(), jigsawStatusList = new ArrayList<String>();
	public InputStream is;
	/**
	 * Millisecond timer values; elapsedTime holds play time already counted and sessionStart the
	 * wall-clock time the current stretch began.
	 */
	public static long elapsedTime, sessionStart;
	public String coming_from = "";
	public static int level_dimen = 1;
	public ShareContentTask shareContentTask;
	/**
	 * Zero means there is no pause interval waiting to be folded into elapsedTime.
	 */
	public static long pauseTime = 0;
	public static boolean soundOn;
	/**
	 * Index of the current background, 0 to 12, advanced by changeBackground.
	 */
	public int background = 0;

	/**
	 * Looks up the system vibrator once and caches it in the static field; a request of 0 ms is
	 * turned into a 50 ms pulse.
	 */
	public static void vibrate(Context context, long milliseconds) {
		if (vibrator == null)
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null)
			vibrator.vibrate(milliseconds == 0 ? 50 : milliseconds);
	}

	@Override
	public void onBackPressed() {
		try {
			// Leaves directly only when Pv.gameState equals 1.0; any other value shows the exit
			// dialog, and any exception thrown here also leads straight to goBack.
			if(Pv.gameState != 1.0) {
				showExitDialog();
			}
			else {
				goBack();
			}
		} catch (Exception e) {
			goBack();
		}
	}

	/**
	 * Sizes the dialog to 80% of the width and 40% of the height of playing_layout, so that layout
	 * must already be measured, and loads the custom font from assets on every call.
	 */
	public final void showExitDialog() {
		final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font1.otf");
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_dialog2);
		RelativeLayout layout = findViewById(R.id.playing_layout);
		dialog.getWindow().setLayout((int)(layout.getWidth()*0.8), (int)(layout.getHeight()*0.4));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView exitTitle = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
		Button confirm = dialog.getWindow().findViewById(R.id.confirm);
		Button cancel = dialog.getWindow().findViewById(R.id.cancel);
		exitTitle.setTypeface(typeface); confirm.setTypeface(typeface); cancel.setTypeface(typeface);
		// The button with id confirm only dismisses the dialog, while the one with id cancel goes
		// through onExitConfirmed and leaves the screen.
		confirm.setOnClickListener(v1 -> dismissDialog(dialog, v1));
		cancel.setOnClickListener(v2 -> onExitConfirmed(dialog, v2));
		dialog.setOnCancelListener(dialog1 -> onExitDialogCancel(dialog1));
		dialog.show();
	}

	/**
	 * With coming_from equal to "subImage", returns to SubImage with the category extras and type
	 * "easy"; otherwise it starts TabsLight with NEW_TASK and CLEAR_TASK, which empties the back
	 * stack. A null coming_from takes the second route.
	 */
	public final void goBack() {
		if(coming_from != null && coming_from.equals("subImage") ) {
			Intent i = new Intent(this, SubImage.class);
			i.putExtra("category_id", catId);
			i.putExtra("type", "easy");
			i.putExtra("category_name", catName);
			finish();
			startActivity(i);
		}
		else {
			Intent i = new Intent(getApplicationContext(), TabsLight.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			finish();
			startActivity(i);
		}
	}

	/**
	 * Builds the saved-game directory inside internal storage, e.g. cat 5 gives
	 * files/5/<difficulty>/; onPause saves there, and its existence decides between resuming and
	 * starting fresh.
	 */
	public final String getPuzzleDir(int cat, String difficultyName) {
		return getFilesDir().getAbsolutePath() + "/" + cat + "/" + difficultyName + "/";
	}

	/**
	 * Prefers the external cache when storage is mounted, not removable and getExternalCacheDir
	 * returns non-null; otherwise it falls back to the internal cache. onDestroy deletes this
	 * directory.
	 */
	public final String getCachePuzzleDir(int cat) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.isExternalStorageRemovable()) {
			if (getExternalCacheDir() != null)
				return getExternalCacheDir().getAbsolutePath() + "/" + cat + "//";
		}
		return getCacheDir().getAbsolutePath() + "/" + cat + "//";
	}

	/**
	 * Used when path names no decodable file, for example a content Uri string; if the stream
	 * cannot be opened the exception is only printed and imageStream stays null.
	 */
	public final void decodeFromUri(String uriString) {
		InputStream imageStream = null;
		try {
			imageStream = getContentResolver().openInputStream(Uri.parse(uriString));
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
		}
		puzzleBitmap = BitmapFactory.decodeStream(imageStream);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		try {
			// Only API 26 gets an unspecified orientation; every other version is locked to
			// portrait, and any exception from the request is ignored.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.solve);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// Order matters: initViews sets pv, type, path and difficulty, and loadSettings sets
		// soundOn, before startPuzzle reads them.
		initViews();
		loadSettings();
		startPuzzle();
	}

	public final void initViews() {
		pv = findViewById(R.id.puzzleView);
		back = findViewById(R.id.Playing_back);
		shareBtn = findViewById(R.id.share_picture);
		backgroundBtn = findViewById(R.id.background_change);
		JigsawStore jigsawStore = new JigsawStore(this);
		jigsawList = jigsawStore.getList("jigsaw");
		jigsawStatusList = jigsawStore.getList("jigsaw_status");
		// Missing extras give position 1, level_dimen 1 and fromZoomMode false, while the string
		// extras become null.
		position = getIntent().getIntExtra("position", 1);
		level_dimen = getIntent().getIntExtra("level_dimen", 1);
		// type must be present, because startPuzzle switches on it and a switch on a null String
		// throws NullPointerException.
		type = getIntent().getStringExtra("type");
		path = getIntent().getStringExtra("path");
		secPath = getIntent().getStringExtra("path1");
		fromZoomMode = getIntent().getBooleanExtra("check_zoom", false);
		catId = getIntent().getStringExtra("category_id");
		catName = getIntent().getStringExtra("category_name");
		coming_from = getIntent().getStringExtra("coming_from");

		Log.e("puzzle_testing", "playing path is "+path);

		FirebaseCrashlytics.getInstance().log("playing  playing type is:"+type);
		FirebaseCrashlytics.getInstance().log("playing playing path is:"+path);
		FirebaseCrashlytics.getInstance().log("playing playing position is:"+position);

		// Every start here uses EASY, so the save directory's difficulty segment is fixed unless
		// onRestoreInstanceState replaces it.
		difficulty = Difficulty.EASY;
		backgroundBtn.setOnClickListener(v -> changeBackground(v));
		back.setOnClickListener(this::onBackClicked);
		shareBtn.setOnClickListener(this::onShareClicked);
	}

	/**
	 * Plays the click sound when soundOn is set, then moves one step through the backgrounds.
	 */
	public final void changeBackground(View v) {
		RelativeLayout layout = findViewById(R.id.playing_layout);
		if(soundOn)
			SoundManager.play(1);
		try{
			// The counter is raised before the asset loads, so if loading throws, the exception is
			// swallowed and the next tap moves on to the following image.
			if(background == 0){
				background = 1;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background1"));
			}
			else	if(background == 1){
				background = 2;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background2"));
			}
			else	if(background == 2){
				background = 3;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background3"));
			}
			else	if(background == 3){
				background = 4;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background4"));
			}
			else	if(background == 4){
				background = 5;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background5"));
			}
			else	if(background == 5){
				background = 6;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background6"));
			}
			else	if(background == 6){
				background = 7;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background7"));
			}
			else	if(background == 7){
				background = 8;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background8"));
			}
			else	if(background == 8){
				background = 9;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background9"));
			}
			else	if(background == 9){
				background = 10;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background10"));
			}
			else	if(background == 10){
				background = 11;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background11"));
			}
			else	if(background == 11){
				background = 12;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background12"));
			}
			else{
				// Any index not matched above, in practice 12, wraps back to 0 and uses the
				// packaged drawable instead of an asset file.
				background = 0;
				layout.setBackgroundResource(R.drawable.background0);
			}
		}	catch(Exception e){	}
	}

	/**
	 * Fills puzzleBitmap according to type, then resumes from the save directory if it exists or
	 * else starts a new game from the bitmap. fileFound is only written to the crash log.
	 */
	public final void startPuzzle() {
		boolean fileFound = true;
		switch (type) {
			// An existing file at path is decoded directly, falling back to decodeFromUri;
			// otherwise the numbered asset imgs/style<position>.webp is used.
			case "Assets":
				cat = position;
				File f = new File(path);
				if (f.exists()) {
					puzzleBitmap = BitmapFactory.decodeFile(path);
					if (puzzleBitmap == null) {
						decodeFromUri(path);
					}
				} else {
					// If the asset cannot be opened, is stays whatever it held before and the
					// exception is only printed.
					AssetManager am = getAssets();
					try {
						is = am.open("imgs/style" + position + ".webp");
					} catch (IOException e) {
						e.printStackTrace();
					}
					try{
						puzzleBitmap = BitmapFactory.decodeStream(is);
					}catch (OutOfMemoryError e){
						// retry with a downsampled decode
						puzzleBitmap = decodeSampledAsset(this, "imgs/style" + position + ".webp", App.screenHeight /2, App.screenWidth /2);
					}
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					cat = position;
					fileFound = false;
				}
				break;
			case "Others":
			// Gallery and other picked images share this branch with Photo, which behaves the
			// same.
			case "Gallery":
				File file = new File(path);
				if (file.exists()) {
					puzzleBitmap = BitmapFactory.decodeFile(path);
					if (puzzleBitmap == null) {
						decodeFromUri(path);
					}
				} else {
					fileFound = false;
				}
				// Setting both cat and position to 99999 means every gallery or photo puzzle uses
				// the same save directory and the same cache directory.
				cat = position = 99999;
				break;
			case "Photo":
				File fi = new File(path);
				if (fi.exists()) {
					puzzleBitmap = BitmapFactory.decodeFile(path);
					if (puzzleBitmap == null) {
						decodeFromUri(path);
					}
				} else {
					fileFound = false;
				}
				cat = position = 99999;
				break;
			// An unrecognised type decodes nothing, leaving only the secPath fallback below.
			default:
				fileFound = false;
				break;
		}

		FirebaseCrashlytics.getInstance().log("playing file_found:"+fileFound);
		File saveDir = new File(getPuzzleDir(cat, difficulty.toString()));
		// Second chance when the primary source produced no bitmap: the file named by the path1
		// extra.
		if(puzzleBitmap == null){
			puzzleBitmap = BitmapFactory.decodeFile(secPath);
		}
		if(saveDir.exists()) {
			FirebaseCrashlytics.getInstance().log("playing test exist is true");
			// Folds the paused interval into elapsedTime: pauseTime is the onPause timestamp and sessionStart
			// the last start, so with sessionStart=1000, pauseTime=6000 and elapsedTime=0 this adds 5000 ms.
			// pauseTime is then zeroed so the interval is not counted twice.
			elapsedTime = elapsedTime + pauseTime - sessionStart;
			sessionStart = System.currentTimeMillis();
			pauseTime = 0;
			try{
				// A saved game directory exists for this cat and difficulty, so the board is
				// restored from it rather than cut again from the bitmap. On failure the timer
				// restarts from zero and a new board is cut from the bitmap.
				pv.startGame(getPuzzleDir(cat, difficulty.toString()), level_dimen, fromZoomMode, PlayingActivity.this);
			}catch (Exception e){
				elapsedTime = 0;
				sessionStart = System.currentTimeMillis();
				pv.startGameFromImage(puzzleBitmap, difficulty, getPuzzleDir(cat, difficulty.toString()), level_dimen, fromZoomMode, PlayingActivity.this);
			}
		} else {
			try {
				FirebaseCrashlytics.getInstance().log("playing test exist is false");
				if(puzzleBitmap == null)
					FirebaseCrashlytics.getInstance().log("playing before PV image is null");
				else
					FirebaseCrashlytics.getInstance().log("playing before PV image is not null");
			}catch (Exception e){
			}
			elapsedTime = 0;
			sessionStart = System.currentTimeMillis();
			if (puzzleBitmap != null) {
				pv.startGameFromImage(puzzleBitmap, difficulty, getPuzzleDir(cat, difficulty.toString()), level_dimen, fromZoomMode, PlayingActivity.this);
			} else {
				// With no bitmap from any source, runs a garbage collection and tries the whole
				// load again through resetPuzzle.
				Runtime.getRuntime().gc();
				resetPuzzle();
			}
		}
		// Pv.initScrollLimits is skipped when the activity was opened with check_zoom set.
		if(!fromZoomMode)
			Pv.initScrollLimits();
	}

	public final void onBackClicked(View v){
		if(soundOn)
			SoundManager.play(1);
		onBackPressed();
	}

	/**
	 * Repeats startPuzzle's loading, but without the secPath fallback and without a null check, so
	 * startGameFromImage is reached even when every decode failed.
	 */
	public final void resetPuzzle() {
		FirebaseCrashlytics.getInstance().log("playing reset game again");
		boolean fileFound = true;
		switch (type) {
			case "Assets":
				cat = position;
				File f = new File(path);
				if (f.exists()) {
					puzzleBitmap = BitmapFactory.decodeFile(path);
					if (puzzleBitmap == null) {
						decodeFromUri(path);
					}
				} else {
					AssetManager am = getAssets();
					try {
						is = am.open("imgs/style" + position + ".webp");
					} catch (IOException e) {
						e.printStackTrace();
					}
					try{
						puzzleBitmap = BitmapFactory.decodeStream(is);
					}catch (OutOfMemoryError e){
						// retry with a downsampled decode
						puzzleBitmap = decodeSampledAsset(this, "imgs/style" + position + ".webp", App.screenHeight /2, App.screenWidth /2);
					}
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					cat = position;
					fileFound = false;
				}
				break;
			case "Others":
			case "Gallery":
				File file = new File(path);
				if (file.exists()) {
					puzzleBitmap = BitmapFactory.decodeFile(path);
					if (puzzleBitmap == null) {
						decodeFromUri(path);
					}
				} else {
					fileFound = false;
				}
				cat = position = 99999;
				break;
			case "Photo":
				File fi = new File(path);
				if (fi.exists()) {
					puzzleBitmap = BitmapFactory.decodeFile(path);
					if (puzzleBitmap == null) {
						decodeFromUri(path);
					}
				} else {
					fileFound = false;
				}
				cat = position = 99999;
				break;
			default:
				fileFound = false;
				break;
		}

		FirebaseCrashlytics.getInstance().log("playing file_found:"+fileFound);
		File saveDir = new File(getPuzzleDir(cat, difficulty.toString()));
		if(saveDir.exists()) {
			FirebaseCrashlytics.getInstance().log("playing test exist is true");
			elapsedTime = elapsedTime + pauseTime - sessionStart;
			sessionStart = System.currentTimeMillis();
			pauseTime = 0;
			try{
				pv.startGame(getPuzzleDir(cat, difficulty.toString()), level_dimen, fromZoomMode, PlayingActivity.this);
			}catch (Exception e){
				elapsedTime = 0;
				sessionStart = System.currentTimeMillis();
				pv.startGameFromImage(puzzleBitmap, difficulty, getPuzzleDir(cat, difficulty.toString()), level_dimen, fromZoomMode, PlayingActivity.this);
			}
		} else {
			try {
				FirebaseCrashlytics.getInstance().log("playing test exist is false");
				if(puzzleBitmap == null)
					FirebaseCrashlytics.getInstance().log("playing before PV image is null");
				else
					FirebaseCrashlytics.getInstance().log("playing before PV image is not null");
			}catch (Exception e){
			}
			elapsedTime = 0;
			sessionStart = System.currentTimeMillis();
			pv.startGameFromImage(puzzleBitmap, difficulty, getPuzzleDir(cat, difficulty.toString()), level_dimen, fromZoomMode, PlayingActivity.this);
		}
		if(!fromZoomMode)
			Pv.initScrollLimits();
	}


	public static Bitmap getPuzzleBitmap() { return puzzleBitmap; }

	/**
	 * Two-pass asset decode: the first pass reads only the dimensions, the second decodes at the
	 * chosen sample size. Any exception ends with null.
	 */
	public final Bitmap decodeSampledAsset(Context context, String fileName, int reqHeight, int reqWidth) {
		try{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream is = context.getAssets().open(fileName);
			BitmapFactory.decodeStream(is, null, options);

			options.inDither = true;
			options.inPurgeable = true;
			options.inInputShareable = true;

			// The factor is then rounded up to a power of two when the image reaches the requested
			// size, e.g. 3 becomes 2^ceil(log2 3) = 4, while 4 already passes isPowerOfTwo and
			// stays.
			options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
			if(options.outHeight >= reqHeight || options.outWidth >= reqWidth) {
				if (!isPowerOfTwo(options.inSampleSize)) {
					options.inSampleSize = (int) Math.pow(2d, Math.ceil(Math.log(options.inSampleSize) /
							Math.log(2d)));
				}
			}

			options.inJustDecodeBounds = false;
			// The bounds pass consumed the stream, so it is rewound before the real decode reads
			// it again.
			is.reset();
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			return bitmap;
		}catch(Exception e){

		}
		return  null;
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseTime = System.currentTimeMillis();
		// Saves the board into the puzzle directory on every pause, so startPuzzle can later find
		// it through the saveDir.exists() check and resume.
		pv.saveGame(getPuzzleDir(cat, difficulty.toString()));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Android calls this after onCreate and onStart, so startGame runs here a second time with the
	 * restored values; fullscreen is reapplied one second later on the main thread.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		new Handler().postDelayed(() -> applyFullscreen(), 1000);
		super.onRestoreInstanceState(savedInstanceState);
		cat = savedInstanceState.getInt("cat");
		level_dimen = savedInstanceState.getInt("level_dimen");
		path = savedInstanceState.getString("path");
		fromZoomMode = savedInstanceState.getBoolean("check_zoom");

		// Difficulty.fromName reads back the string that onSaveInstanceState stored from
		// difficulty.toString().
		difficulty = Difficulty.fromName(savedInstanceState.getString("difficulty"));
		pv.startGame(getPuzzleDir(cat, difficulty.toString()), level_dimen, fromZoomMode, PlayingActivity.this);
	}

	public final void applyFullscreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Stores the five values onRestoreInstanceState reads back; keys on both sides must match.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("cat", cat);
		outState.putInt("level_dimen", level_dimen);
		outState.putString("difficulty", difficulty.toString());
		outState.putString("path", path);
		outState.putBoolean("check_zoom", fromZoomMode);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Clears screen-on, frees the pv ad, deletes the cache directory and drops view, task and
	 * static references, because the static fields would otherwise keep them past this instance.
	 */
	@Override
	public void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		pv.releaseAd();

		// Uses position, which is 99999 for gallery and photo puzzles and the asset number
		// otherwise.
		deleteRecursively(new File(getCachePuzzleDir(position)));

		is = null;
		backgroundBtn = shareBtn = back= null;
		// cancel does not stop a share worker that is already drawing its picture, so while one
		// has not finished that bitmap is left to the garbage collector instead of recycled.
		boolean sharing = shareContentTask != null && shareContentTask.getStatus() != AsyncTask.Status.FINISHED;
		if(shareContentTask !=null){
			shareContentTask.cancel(true);
			shareContentTask = null;
		}
		vibrator = null;
		type=path=null;pv= null;difficulty=null;
		jigsawList = jigsawStatusList = null;

		if (puzzleBitmap != null &&!puzzleBitmap.isRecycled()) {
			if (!sharing)
				puzzleBitmap.recycle();
			puzzleBitmap = null;
		}
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	/**
	 * Takes the larger of the rounded-up height and width ratios, e.g. a 2000x1200 image with a
	 * 500 height and 400 width target gives ceil(4.0)=4 and ceil(3.0)=3, so 4.
	 */
	public final int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize;
		int heightRatio = (int) Math.ceil(height / (float) (reqHeight));
		int widthRatio = (int) Math.ceil(width / (float)(reqWidth));
		inSampleSize = heightRatio>widthRatio? heightRatio:widthRatio;
		return inSampleSize;
	}

	/**
	 * Halves while even, e.g. 8 goes 4, 2, 1 and returns true; 12 goes 6, 3 and stops at 3,
	 * returning false. 0 and negatives skip the loop and return false.
	 */
	public final boolean isPowerOfTwo(int n) {
		while (n%2==0 && n>1)
			n /= 2;
		return n==1;
	}

	/**
	 * Children are deleted first, so each directory is empty by the time its own delete runs.
	 */
	public final void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()){
			for (File child : fileOrDirectory.listFiles()){
				deleteRecursively(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Reads assets/drawable/<name>.webp; a missing file throws IOException, which changeBackground
	 * swallows.
	 */
	public final Drawable loadBackgroundDrawable(Context ctx, String name) throws IOException {
		AssetManager am = ctx.getResources().getAssets();
		InputStream in = new BufferedInputStream(am.open("drawable/" + name + ".webp"));
		Bitmap bmp = BitmapFactory.decodeStream(in);
		in.close();
		return new BitmapDrawable(ctx.getResources(), bmp);
	}

	/**
	 * Renders and shares the picture off the UI thread while the lyt_progress overlay is shown.
	 */
	public class ShareContentTask extends AsyncTask<Void,Void,Void> {
		/**
		 * Field initializers run when onShareClicked constructs the task on the UI thread, so the
		 * layout lookup happens there and not on the worker.
		 */
		public final LinearLayout progressLayout = PlayingActivity.this.findViewById(R.id.lyt_progress);
		/**
		 * Taken with the task too, so the worker keeps its picture once onDestroy drops puzzleBitmap.
		 */
		public final Bitmap original = getPuzzleBitmap();

		@Override
		public void onPreExecute(){
			progressLayout.setVisibility(View.VISIBLE);
			progressLayout.setAlpha(1.0f);
		}
		@Override
		public Void doInBackground(Void... params) {

			Bitmap bitmap = applyMask(original);
			Uri imageUri = saveForShare(bitmap);
			if (imageUri != null)
				launchShareIntent(imageUri);
			return null;
		}

		@Override
		public void onPostExecute(Void result){
			progressLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Copies the picture into a new ARGB_8888 bitmap and draws a piece-outline mask over it,
	 * stretched to the full picture size.
	 */
	public final Bitmap applyMask(Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(original, 0, 0, paint);
		Bitmap maskBitmap;
		// Only grid sizes 3, 4, 5, 9, 10, 15 and 20 have their own mask; any other level_dimen
		// uses the 4x4 mask.
		switch(level_dimen){
			case 3:
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask33);
				break;
			case 4:
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask44);
				break;
			case 5:
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask55);
				break;
			case 9:
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask99);
				break;
			case 10:
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask1010);
				break;
			case 15:
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask1515);
				break;
			case 20:
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask2020);
				break;
			default:
				maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask44);
				break;
		}
		// Separate ratios stretch the mask to the exact picture size, e.g. a 1000x800 picture over
		// a 500x400 mask gives ratioX 2 and ratioY 2.
		float ratioY = (float) height / maskBitmap.getHeight();
		float ratioX = (float) width / maskBitmap.getWidth();
		Matrix m = new Matrix();
		m.postScale(ratioX, ratioY);
		RectF rectF = new RectF(0, 0, width, height);
		m.mapRect(rectF);
		m.postTranslate(0, 0);
		canvas.drawBitmap(maskBitmap, m, paint);
		// The mask is decoded fresh on every call, so it is recycled once it has been drawn.
		if (!maskBitmap.isRecycled()) {
			maskBitmap.recycle();
		}
		return scaledBitmap;
	}

	/**
	 * Writes shared_image.png into an images folder in the cache directory, replacing the previous
	 * one, and returns a FileProvider Uri under packageName + ".provider". Returns null when
	 * writing throws IOException.
	 */
	public final Uri saveForShare(Bitmap bitmap) {
		Uri bmpUri = null;
		File file = new File(getCacheDirectory(), "images");
		try {
			file.mkdirs();
			File bmpFile = new File(file, "shared_image.png");
			FileOutputStream out = new FileOutputStream(bmpFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", bmpFile);
		} catch (IOException ex) {}
		return bmpUri;
	}

	/**
	 * The URI permission flags let the receiving app open the content Uri; the text adds the store
	 * listing link built from the package name.
	 */
	public final void launchShareIntent(Uri imageUri) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txtShareAppTitle));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txtShareApp) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(shareIntent);
	}

	/**
	 * Same storage choice as getCachePuzzleDir, without the cat subfolder.
	 */
	public final File getCacheDirectory() {
		File cacheDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.isExternalStorageRemovable())
			cacheDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		else
			cacheDir = getCacheDir();
		return cacheDir;
	}

	/**
	 * Only starts a task when a usable bitmap exists; each tap creates a new task and overwrites
	 * the previous reference.
	 */
	public final void onShareClicked(View v) {
		Bitmap original = getPuzzleBitmap();
		if(original != null && !original.isRecycled()) {
			shareContentTask = new ShareContentTask();
			shareContentTask.execute();
		}
	}

	/**
	 * goBack already finishes the activity, and the dialog is dismissed afterwards.
	 */
	public final void onExitConfirmed(Dialog dialog, View v) {
		goBack();
		dialog.dismiss();
	}

	public static void onExitDialogCancel(DialogInterface d) {
	}

	public static void dismissDialog(Dialog dialog, View v) {
		dialog.dismiss();
	}

	/**
	 * soundOn defaults to true when the "sound_state" key has never been written.
	 */
	public final void loadSettings() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		soundOn = sharedPreferences.getBoolean("sound_state", true);
	}

}
