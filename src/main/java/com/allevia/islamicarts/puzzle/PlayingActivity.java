/*
 * Runs one jigsaw game screen. onCreate reads the launch extras in initViews, then loadPuzzle
 * decodes the picture from a file, a content URI or a bundled asset, and either reloads the game
 * saved under getGameFilesPath or cuts a new one. onPause writes the game back to that same path,
 * so the next load finds it, and the instance-state methods carry the keys needed to rebuild the
 * path. The decoded picture lives in the static bitmap, which ShareImageTask masks, writes to the
 * cache as a PNG and hands to a send intent. Play time is tracked in the static playStartTime,
 * pauseTime and totalPlayTime.
 */
package com.allevia.islamicarts.puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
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

import com.jigsaw.view.Pv;
import com.jigsaw.app.App;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import common.prefs.JigsawPrefs;
import common.model.Difficulty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Activity that handles displaying and interacting with the gameboard during
 * puzzle play.
 */

public class PlayingActivity extends Activity {

	public InputStream imageStream;
	public String categoryId="";
	public String categoryName="";
	public String comingFrom="";
	/**
	 * Set by loadSoundPreference from the "sound_state" preference, defaulting to true, and read
	 * by each click handler before it plays its sound.
	 */
	public static boolean soundEnabled;

	public Pv puzzleView;
	public Button backgroundButton;
	public Button backButton;
	public Button shareButton;
	public int category; // Category of image used.
	/**
	 * Starts at 1 and is overwritten from the "position" extra; for non-asset images it is forced
	 * to 99999, so all such images share one save folder.
	 */
	public static int position = 1; // id of the image from category used.
	public static Bitmap bitmap; // Bitmap to be split into puzzle pieces.
	public Difficulty difficulty; // Difficulty used for puzzle.
	/**
	 * Only "Assets", "Gallery", "Photo" and "Others" are matched by the load switches; any other
	 * value skips decoding and leaves bitmap as it was.
	 */
	public String type = "Normal";
	public static int levelDimen = 1; // Grid dimension of the puzzle.
	public boolean checkZoom = false; // Zoom in image used for puzzle.
	public static ArrayList<String> jigsawItems = new ArrayList<>();
	public static ArrayList<String> jigsawStatusItems = new ArrayList<>();
	/**
	 * Play-time bookkeeping in milliseconds: resuming a save adds pauseTime minus playStartTime to
	 * totalPlayTime, e.g. started at 10,000 and paused at 70,000 adds 60,000.
	 */
	public static long playStartTime;
	public static long pauseTime = 0;
	public static long totalPlayTime = 0;
	/**
	 * File path or content URI string from the "path" extra; path1 is a second file path, tried
	 * only by loadPuzzle when nothing could be decoded.
	 */
	public String path = "";
	public String path1 = "";
	public static Vibrator vibrator;
	/**
	 * Index of the current background, cycled 0 through 12 by changeBackground.
	 */
	public int backgroundIndex=0;
	/**
	 * Kept so onDestroy can tell whether a share is still running before it recycles the bitmap.
	 */
	public ShareImageTask shareTask;
	
	/**
	 * Fetches the vibrator service lazily and caches it in a static field; a length of 0 is
	 * treated as 50 ms.
	 */
	public static void vibrate(Context context, long length){
		if (vibrator == null) {
		    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		if (length == 0) {
			length = 50;
		}
		if (vibrator != null) {
			vibrator.vibrate(length);
		}
	}

	/**
	 * Repeats loadPuzzle's decode-and-load steps without the path1 fallback, and also serves as
	 * loadPuzzle's retry when no bitmap could be decoded. When no save exists, createPuzzle is
	 * called even if bitmap is still null.
	 */
	public final void resetGame(){
		FirebaseCrashlytics.getInstance().log("playing reset game again");
		boolean file_found=false;
		switch (type){
			case "Assets":
				category=position;
				// A file on disk at path wins over the bundled asset; if the file exists but
				// cannot be decoded directly, path is retried as a content URI.
				File check_file=new File(path);
				if (check_file.exists()) {
					bitmap=BitmapFactory.decodeFile(path);
					if (bitmap==null){
						loadBitmapFromUri(path);
					}
					file_found=true;
				}else{
					AssetManager assetManager = getAssets();
					try {
						imageStream = assetManager.open("imgs/style" + position +".webp");
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						bitmap = BitmapFactory.decodeStream(imageStream);
					}catch (OutOfMemoryError e){
						// Falls back to a downsampled decode, asking for half the screen size,
						// when a full decode runs out of memory.
						bitmap=decodeScaledAsset(PlayingActivity.this, "imgs/style" + position +".webp", App.screenHeight / 2, App.screenWidth / 2);
					}
					try {
						if (imageStream != null)
							imageStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					category = position;
				}
				break;
			case "Gallery":
			case "Photo":
			case "Others":
				category=99999;
				position=99999;
				check_file=new File(path);
				if (check_file.exists()) {
					bitmap=BitmapFactory.decodeFile(path);
					if (bitmap==null){
						loadBitmapFromUri(path);
					}
					file_found=true;
				}
				break;
		}
		FirebaseCrashlytics.getInstance().log("playing file_found:"+file_found);
		// A directory at the save path means an earlier onPause stored this category and
		// difficulty, so the saved game is resumed instead of reshuffled.
		File test=new File(getGameFilesPath(category, difficulty.toString()));
		if(test.exists()){
			FirebaseCrashlytics.getInstance().log("playing test exist is true");
			// Adds the span of the last session before resetting the start time; pauseTime is then
			// cleared to mark play as running.
			totalPlayTime += (pauseTime - playStartTime);
			playStartTime = System.currentTimeMillis();
			pauseTime = 0;
			try{
				puzzleView.loadSavedPuzzle(getGameFilesPath(category, difficulty.toString()), levelDimen,
						checkZoom, PlayingActivity.this);
			}catch(Exception E){
				// A save that cannot be loaded is replaced by a new puzzle cut from the image.
				totalPlayTime = 0;
				playStartTime = System.currentTimeMillis();
				puzzleView.createPuzzle(bitmap, difficulty,
						getGameFilesPath(category, difficulty.toString()), levelDimen, checkZoom, PlayingActivity.this);
			}

		}else{
			try{
				FirebaseCrashlytics.getInstance().log("playing test exist is false");
				if (bitmap==null){
					FirebaseCrashlytics.getInstance().log("playing before PV image is null");

				}else{
					FirebaseCrashlytics.getInstance().log("playing before PV image is not null");
				}
			}catch (Exception e)
			{

			}
			// A fresh puzzle restarts the clock from zero.
			totalPlayTime = 0;
			playStartTime = System.currentTimeMillis();
			puzzleView.createPuzzle(bitmap, difficulty,
				getGameFilesPath(category, difficulty.toString()), levelDimen, checkZoom, PlayingActivity.this);
		}
		// Zoom is turned off when the "check_zoom" extra was false.
		if (checkZoom == false) {
			Pv.disableZoom();
		}

	}
	/**
		Loads the puzzle from position, levelDimen, checkZoom received in the Intent.
	 */
	public final void loadPuzzle(){
		// file_found is used only for the log line.
		boolean file_found=false;
		switch (type){
			case "Assets":
				category=position;
				File checkFile=new File(path);
				if (checkFile.exists()) {
					bitmap = BitmapFactory.decodeFile(path);
					if (bitmap==null){
						loadBitmapFromUri(path);
					}
					file_found=true;
				}else{
					AssetManager assetManager = getAssets();
					try {
						imageStream = assetManager.open("imgs/style" + position +".webp");
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						bitmap = BitmapFactory.decodeStream(imageStream);
					}catch (OutOfMemoryError e){
						bitmap=decodeScaledAsset(PlayingActivity.this, "imgs/style" + position +".webp", App.screenHeight / 2, App.screenWidth / 2);

					}
					try {
						if (imageStream != null)
							imageStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					category = position;
				}
				break;

			case "Gallery":
			case "Photo":
			case "Others":
				category=99999;
				position=99999;
				File check_file=new File(path);
				if (check_file.exists()) {
					bitmap=BitmapFactory.decodeFile(path);
					if (bitmap==null){
						loadBitmapFromUri(path);
					}
					file_found=true;
				}

				break;
		}
		FirebaseCrashlytics.getInstance().log("playing file_found:"+file_found);
		File test=new File(getGameFilesPath(category, difficulty.toString()));
		// Second chance for a picture: when neither path nor the asset gave a bitmap, path1 is
		// decoded as a plain file.
		if (bitmap==null)
			bitmap=BitmapFactory.decodeFile(path1);
		if(test.exists()){
			FirebaseCrashlytics.getInstance().log("playing test exist is true");

			totalPlayTime += (pauseTime - playStartTime);
			playStartTime = System.currentTimeMillis();
			pauseTime = 0;
			try{
				puzzleView.loadSavedPuzzle(getGameFilesPath(category, difficulty.toString()), levelDimen,
				checkZoom, PlayingActivity.this);
			}catch(Exception E){
				// A save that cannot be loaded is replaced by a new puzzle cut from the image.
				totalPlayTime = 0;
				playStartTime = System.currentTimeMillis();
				puzzleView.createPuzzle(bitmap, difficulty,
						getGameFilesPath(category, difficulty.toString()), levelDimen, checkZoom, PlayingActivity.this);
			}

		}
		else{
			try{
				FirebaseCrashlytics.getInstance().log("playing test exist is false");
				if (bitmap==null){
					FirebaseCrashlytics.getInstance().log("playing before PV image is null");

				}else{
					FirebaseCrashlytics.getInstance().log("playing before PV image is not null");
				}
			}catch (Exception e)
			{

			}
			totalPlayTime = 0;
			playStartTime = System.currentTimeMillis();
			// With no picture at all, memory is collected and resetGame runs the whole decode once
			// more, this time without the null guard.
			if (bitmap!=null){
				puzzleView.createPuzzle(bitmap, difficulty,
				getGameFilesPath(category, difficulty.toString()), levelDimen, checkZoom, PlayingActivity.this);
			}else {
				Runtime.getRuntime().gc();
				resetGame();
			}
		}
		if (checkZoom == false) {
			Pv.disableZoom();
		}
	}

	/**
	 * Treats the string as a URI and decodes whatever the content resolver opens for it, storing
	 * the result in the static bitmap rather than returning it.
	 */
	public final void loadBitmapFromUri(String uri_string){
	    Uri uri=Uri.parse(uri_string);
		ContentResolver contentResolver= getContentResolver();
		InputStream inStream= null;
		try {
			inStream = contentResolver.openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap= BitmapFactory.decodeStream(inStream);
	}

	/**
	 * Each tap moves to the next background: indexes 0 to 11 load asset drawable/background1.webp
	 * through background12.webp and advance the index by one, while index 12 wraps back to the
	 * background0 resource. The index is updated before loading, so a load that throws is skipped
	 * silently but still advances the cycle.
	 */
	private void changeBackground(View view) {
		RelativeLayout layout;
		layout = findViewById(R.id.playing_layout);

		if (soundEnabled) SoundManager.playSound(1);

		try {
			if (backgroundIndex == 0) {
				backgroundIndex = 1;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background1"));
			} else if (backgroundIndex == 1) {
				backgroundIndex = 2;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background2"));
			} else if (backgroundIndex == 2) {
				backgroundIndex = 3;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background3"));
			} else if (backgroundIndex == 3) {
				backgroundIndex = 4;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background4"));
			} else if (backgroundIndex == 4) {
				backgroundIndex = 5;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background5"));
			} else if (backgroundIndex == 5) {
				backgroundIndex = 6;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background6"));
			} else if (backgroundIndex == 6) {
				backgroundIndex = 7;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background7"));
			} else if (backgroundIndex == 7) {
				backgroundIndex = 8;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background8"));
			} else if (backgroundIndex == 8) {
				backgroundIndex = 9;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background9"));
			} else if (backgroundIndex == 9) {
				backgroundIndex = 10;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background10"));
			} else if (backgroundIndex == 10) {
				backgroundIndex = 11;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background11"));
			} else if (backgroundIndex == 11) {
				backgroundIndex = 12;
				layout.setBackground(loadBackgroundDrawable(getApplicationContext(), "background12"));
			} else {
				backgroundIndex = 0;
				layout.setBackgroundResource(R.drawable.background0);
			}
		}catch (Exception e){
		}
	}

	private void onBackClick(View view) {
		if (soundEnabled) SoundManager.playSound(1);  
		onBackPressed();
	}

	/**
	 * The static bitmap may already be null or recycled after onDestroy, so sharing is refused in
	 * those cases.
	 */
	private void onShareClick(View view) {
		// Check if we have a valid bitmap to share
		if (getBitmap() == null || getBitmap().isRecycled()) {
			return; // Exit if no image is available
		}
		
		// Execute the share task
		shareTask = new ShareImageTask();
		shareTask.execute();
	}
	
	
	/**
	 * Runs the share in three steps: onPreExecute shows the progress layout on the UI thread,
	 * doInBackground masks the picture, saves it as a PNG and starts the send intent on a worker
	 * thread, and onPostExecute hides the layout again.
	 */
	public class ShareImageTask extends AsyncTask<Void, Void, Void> {
	    /**
	     * Looked up in the constructor, which runs on the UI thread, so the background step never
	     * touches the view hierarchy to find it.
	     */
	    public final LinearLayout progressLayout;
	    /**
	     * Taken with the task, so the worker keeps its picture once onDestroy drops bitmap.
	     */
	    public final Bitmap original = getBitmap();
	    
	    public ShareImageTask() {
	        progressLayout = findViewById(R.id.lyt_progress);
	    }
	    
	    @Override
	    public void onPreExecute() {
	        // Show progress
	        progressLayout.setVisibility(View.VISIBLE);
	        progressLayout.setAlpha(1.0f);
	    }
	    
	    @Override
	    public Void doInBackground(Void... params) {
	        Bitmap maskedBitmap = applyActivityMask(PlayingActivity.this, original);
	        
	        Uri imageUri = saveAndGetUri(PlayingActivity.this, maskedBitmap);
	        
	        // A null URI means the PNG could not be written or resolved, and nothing is shared.
	        if (imageUri != null) {
	            shareUri(PlayingActivity.this, imageUri);
	        }
	        return null;
	    }
	    
	    @Override
	    public void onPostExecute(Void result) {
	        progressLayout.setVisibility(View.INVISIBLE);
	    }
	}
	
	   /**
	    * Sends the image together with the app's share text; both read and write permission on the
	    * content URI are granted to the receiving app, and the type matches the PNG written by
	    * saveImageToCache.
	    */
	   public final void shareImageUri(Uri imageUri) {
	        Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
	        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	        shareIntent.setType("image/png");
	        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txtShareAppTitle));
	        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txtShareApp) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
	        
	        startActivity(shareIntent);
	    }

	    public static Uri saveAndGetUri(PlayingActivity aThis, Bitmap maskedBitmap) {
	        return aThis.saveImageToCache(maskedBitmap);
	    }

	    /**
	     * Writes the image to images/shared_image.png under getCacheDirectory, overwriting the
	     * previous share each time, then turns the file into a content URI through FileProvider.
	     * On an IOException null is returned.
	     */
	    public final Uri saveImageToCache(Bitmap maskedBitmap) {
	        // Save bitmap to cache directory
	        File cachePath = new File(getCacheDirectory(), "images");
	        Uri uri = null;

	        try {
	            cachePath.mkdirs(); // Ensure directory exists
	            File file = new File(cachePath, "shared_image.png");
	            FileOutputStream stream = new FileOutputStream(file);
	            maskedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	            stream.flush();
	            stream.close();

	            uri = FileProvider.getUriForFile(this, "com.allevia.CuteDolls.puzzle.provider", file);

	        } catch (IOException e) {
	        }

	        return uri;
	    }

	    /**
	     * These static wrappers let the worker thread reach instance methods on the activity
	     * passed in.
	     */
	    public static Bitmap applyActivityMask(PlayingActivity aThis, Bitmap bitmap) {
	        return aThis.applyMask(bitmap);
	    }

	    public static void shareUri(PlayingActivity instance, Uri imageUri) {
	        instance.shareImageUri(imageUri);
	    }

	    public static Bitmap getBitmap() {
	        return bitmap;
	    }


	private void hideStatusBar() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void exitConfirm(Dialog dialog, View view) {
                goBackToParent();
		dialog.dismiss();
	}
	/**
	 * Picks external cache only when it is mounted, not removable and available; otherwise
	 * internal cache. For position 3 it returns "<cache>/3//". onDestroy deletes this folder.
	 */
	public final String getCacheDirPath(int position){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
				!Environment.isExternalStorageRemovable() && getExternalCacheDir() != null){
			return getExternalCacheDir().getAbsolutePath() + "/" + position + "//";
		}
		else {
			return getCacheDir().getAbsolutePath() + "/" + position + "//";
		}
	}
	/**
	 * Reads the image size first with inJustDecodeBounds, then decodes again with a sample size.
	 * The stream is reset between the two passes because the bounds pass consumes it; any
	 * exception gives null.
	 */
	public final Bitmap decodeScaledAsset(Context context, String assetPath, int requiredHeight, int requiredWidth) {
	    Bitmap bitmap = null;
	    try {
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        AssetManager mgr = context.getAssets();
	        java.io.InputStream stream = mgr.open(assetPath);
	        BitmapFactory.decodeStream(stream, null, o); // Consume 1 InputStream
	        o.inDither = true;
	        o.inPurgeable = true;
	        o.inInputShareable = true;

	        o.inSampleSize = calculateInSampleSize(o, requiredWidth, requiredHeight);
	        // Rounds a non-power-of-two sample size up to the next power of two: a ratio of 3
	        // gives log2(3) = 1.58, rounded up to 2, so the sample size becomes 4.
	        if ((o.outHeight >= requiredHeight || o.outWidth >= requiredWidth) && !isPowerOfTwo(o.inSampleSize)) {
	            o.inSampleSize = (int) Math.pow(2d, Math.ceil(Math.log(o.inSampleSize)/Math.log(2)));
	        }
	        o.inJustDecodeBounds = false;

	        stream.reset();
	        bitmap = BitmapFactory.decodeStream(stream, null, o); // Consume 2 nd InputStream
	        stream.close();
	    } catch (Exception e) {
	        return null;
	    }
	    return bitmap;
	}

	 /**
	  * Halves n while it is even and above 1, then checks for 1: 8 goes to 4, 2, 1 and is true; 6
	  * stops at 3 and is false; 0 and negative values are false.
	  */
	 public final boolean isPowerOfTwo(int n) {
		 while(n % 2 == 0 && n > 1) {
		        n >>= 1;
		    }
		    return n == 1;
	}
	/**
	 * Change back button to exit.
	 */
	@Override
	public void onBackPressed() {
		// The dialog is shown whenever Pv.progress is not 1; otherwise, or if the check throws,
		// the screen leaves at once through goBackToParent.
		try{
			if(Pv.progress != 1){
				showExitDialog();
			}else{

                goBackToParent();
			}
		}catch (Exception e)
		{
			goBackToParent();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			// API level 26 gets an unspecified orientation and every other level is locked to
			// portrait; the try keeps a rejected request from stopping creation.
			if (Build.VERSION.SDK_INT==Build.VERSION_CODES.O)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}catch (Exception e){
            // Avoid crashing
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solve);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// initViews must run before loadPuzzle, since it fills type, path, position, levelDimen
		// and difficulty, which the load reads.
		initViews();
		loadSoundPreference();
		loadPuzzle();
	}

	@Override
	public void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        puzzleView.release();
		// Removes the cache folder for the current position; the puzzle's own save under the files
		// directory is kept.
		deleteRecursive(new File(getCacheDirPath(position)));
		imageStream=null;
		backgroundButton=null;
		shareButton=null;
		backButton=null;
		// cancel does not stop a share worker that is already drawing its picture, so while one
		// has not finished that bitmap is left to the garbage collector instead of recycled.
		boolean sharing = shareTask != null && shareTask.getStatus() != AsyncTask.Status.FINISHED;
		if (shareTask != null) {
			shareTask.cancel(true);
			shareTask = null;
		}
		vibrator=null;
		type=null;
		path=null;
		puzzleView=null;
		difficulty=null;
		jigsawItems=null;
		jigsawStatusItems=null;
		if (bitmap!=null)
			if (!bitmap.isRecycled()) {
				if (!sharing)
					bitmap.recycle();
				bitmap = null;
			}

		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving here on every pause produces the directory that loadPuzzle and resetGame check,
		// and pauseTime marks the end of this session for the timing sum.
		pauseTime = System.currentTimeMillis();
        puzzleView.savePuzzle(getGameFilesPath(category, difficulty.toString()));
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// The fullscreen flag is applied again one second later on the main looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hideStatusBar();
			}
		}, 1000);
		super.onRestoreInstanceState(savedInstanceState);
		// The keys must match those written in onSaveInstanceState; the restored game is reloaded
		// from the same save path that onPause wrote.
		category = savedInstanceState.getInt("cat");
		levelDimen = savedInstanceState.getInt("level_dimen");
		path = savedInstanceState.getString("path");
		checkZoom = savedInstanceState.getBoolean("check_zoom");
		difficulty = Difficulty.fromString(savedInstanceState.getString("difficulty"));
		puzzleView.loadSavedPuzzle(getGameFilesPath(category, difficulty.toString()), levelDimen, checkZoom, PlayingActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("cat", category);
		outState.putInt("level_dimen", levelDimen);
		outState.putString("difficulty", difficulty.toString());
		outState.putString("path", path);
		outState.putBoolean("check_zoom", checkZoom);
		super.onSaveInstanceState(outState);
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}




	/**
	 * Decodes drawable/<name>.webp from the assets, not from resources, and wraps it for the
	 * layout background; an IOException from opening the asset goes to the caller.
	 */
	public final Drawable loadBackgroundDrawable(final Context context, final String background) throws IOException {
		final Resources res = context.getResources();
		final AssetManager am = res.getAssets();

		final InputStream open = new BufferedInputStream(am.open("drawable/" + background + ".webp"));
		final Bitmap bitmap = BitmapFactory.decodeStream(open);
		open.close();
		return new BitmapDrawable(res, bitmap);
	}
	
	/**
	 * Shows the exit confirmation dialog.
	 */
	public final void showExitDialog() {
		// The dialog is sized to 80% of the width and 40% of the height of the playing layout, so
		// that layout must already be measured.
		Typeface regular_fonts = Typeface.createFromAsset(getAssets(), "fonts/font1.otf");
		final Dialog d = new Dialog(PlayingActivity.this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.exit_dialog2);
		RelativeLayout playingLayout = findViewById(R.id.playing_layout);
		d.getWindow().setLayout(
				(int) (playingLayout.getWidth() * .8),
				(int) (playingLayout.getHeight() * .4));
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView title= d.getWindow().findViewById(R.id.exit_dialogTitle);
		Button agreeButton = d.getWindow().findViewById(R.id.confirm);
		Button disagreeButton = d.getWindow().findViewById(R.id.cancel);
        title.setTypeface(regular_fonts);
        agreeButton.setTypeface(regular_fonts);
        disagreeButton.setTypeface(regular_fonts);
        // The R.id.confirm button only dismisses the dialog, and the R.id.cancel button leaves the
        // screen through exitConfirm.
        agreeButton.setOnClickListener(v -> d.dismiss());
		disagreeButton.setOnClickListener(v -> exitConfirm(d, v));
		d.setOnCancelListener(dialog -> {
        });
		d.show();


	}

	/**
	 * Draws the mask matching the current grid dimension over a copy of the given bitmap.
	 */
	public final Bitmap applyMask(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The copy is drawn into a new ARGB_8888 bitmap, so the source picture is not painted on.
		Bitmap transparent = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		Canvas canvas = new Canvas(transparent);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		Bitmap src = null;
		// The seven grid sizes 3, 4, 5, 9, 10, 15 and 20 have their own masks; any other dimension
		// uses the 4x4 mask.
		switch(levelDimen){
		case 3:
			src = BitmapFactory.decodeResource(getResources(), R.drawable.mask33);
			break;
		case 4:
			src = BitmapFactory.decodeResource(getResources(), R.drawable.mask44);
			break;
		case 5:
			src = BitmapFactory.decodeResource(getResources(), R.drawable.mask55);
			break;
		case 9:
			src = BitmapFactory.decodeResource(getResources(), R.drawable.mask99);
			break;
		case 10:
			src = BitmapFactory.decodeResource(getResources(), R.drawable.mask1010);
			break;
		case 15:
			src = BitmapFactory.decodeResource(getResources(), R.drawable.mask1515);
			break;
		case 20:
			src = BitmapFactory.decodeResource(getResources(), R.drawable.mask2020);
			break;
		default:
			src = BitmapFactory.decodeResource(getResources(), R.drawable.mask44);
			break;
		}

		// Stretches the mask to the picture on each axis: an 800x600 picture with a 400x300 mask
		// gives a scale of 2 in both directions.
		float scaleHeight = ((float) height) / src.getHeight();
		float scaleWidth = ((float) width) / src.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		RectF srcRect = new RectF(0, 0, width, height);
		matrix.mapRect(srcRect);
		matrix.postTranslate(0, 0);
		canvas.drawBitmap(src, matrix, paint);
		//Free memory used of mask
		if(!src.isRecycled()){
			src.recycle();
			src = null;
		}
		return transparent;
	}
	
	/**
	 * Takes the larger of the height and width ratios, e.g. 4000x3000 against 1000x1000 gives 4
	 * and 3, so the result is 4. Both divisions are integer divisions.
	 */
	public final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize=1;
	    int heightRatio = (int) Math.ceil(height / reqHeight); 
	    int widthRatio = (int) Math.ceil(width / reqWidth); 
        if (heightRatio > widthRatio){
            inSampleSize = heightRatio;
        } else{
            inSampleSize = widthRatio;
        }
        return inSampleSize;
}
	public final File getCacheDirectory() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
				!Environment.isExternalStorageRemovable() && getExternalCacheDir() != null) {
			return getExternalCacheDir();
		}
		else {
			return getCacheDir();
		}
	}
	/**
	 * Depth-first delete: children are removed before their directory, because a directory must be
	 * empty before delete succeeds.
	 */
	public final void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	 /**
	  * Save location per category and difficulty, e.g. category 3 gives
	  * "<filesDir>/3/<difficulty>/"; asset puzzles use their position as the category, and all
	  * other images share 99999.
	  */
	 public final String getGameFilesPath(int category,String difficulty){
	        return getFilesDir().getAbsolutePath()+"/"+category+"/"+difficulty+"/";

    }
	public final void initViews() {
		puzzleView=findViewById(R.id.puzzleView);

		backButton=findViewById(R.id.Playing_back);
		shareButton=findViewById(R.id.share_picture);
		backgroundButton=findViewById(R.id.background_change);
		JigsawPrefs sJigsawprefs = new JigsawPrefs(this);
		jigsawItems = sJigsawprefs.getList("jigsaw");
		jigsawStatusItems = sJigsawprefs.getList("jigsaw_status");
		// Missing extras fall back to position 1, grid dimension 1 and no zoom; the string extras
		// may be null.
		position = getIntent().getIntExtra("position", 1);
		levelDimen = getIntent().getIntExtra("level_dimen", 1);
		type = getIntent().getStringExtra("type");
		path = getIntent().getStringExtra("path");
		path1 = getIntent().getStringExtra("path1");
		checkZoom = getIntent().getBooleanExtra("check_zoom", false);
		categoryId=getIntent().getStringExtra("category_id");
		categoryName=getIntent().getStringExtra("category_name");
		comingFrom=getIntent().getStringExtra("coming_from");
		Log.e("dev_testing", "playing path is "+path);
		FirebaseCrashlytics.getInstance().log("playing  playing type is:"+type);
		FirebaseCrashlytics.getInstance().log("playing playing path is:"+path);
		FirebaseCrashlytics.getInstance().log("playing playing position is:"+position);

		// Difficulty is always EASY here, whatever the intent carried, and it forms part of the
		// save path.
		difficulty = Difficulty.EASY;

		backgroundButton.setOnClickListener(this::changeBackground);
		backButton.setOnClickListener(this::onBackClick);
		shareButton.setOnClickListener(this::onShareClick);

	}
	/**
	 * When launched from "subImage", it returns to SubImage with the category extras; any other or
	 * null origin clears the task and starts TabsLight fresh.
	 */
	public final void goBackToParent(){
		if (comingFrom!=null){
			if (comingFrom.equals("subImage")){
				Intent intent = new Intent(PlayingActivity.this, SubImage.class);
				intent.putExtra("category_id",categoryId);
				intent.putExtra("type","easy");
				intent.putExtra("category_name",categoryName);
				finish();
				PlayingActivity.this.startActivity(intent);
				return;
			}
	 	}
		Intent intent = new Intent(getApplicationContext(), TabsLight.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		finish();
		PlayingActivity.this.startActivity(intent);
	}
	public final void loadSoundPreference() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PlayingActivity.this);
		soundEnabled = sharedPreferences.getBoolean("sound_state",true);
	}
	}
