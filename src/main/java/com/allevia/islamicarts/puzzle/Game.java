/*
 * Runs one round of a 3x3 sliding-tile picture puzzle. A start board is built into tileOrder, and
 * nine buttons are placed in a RelativeLayout by swapping their layout params. Each tap is checked
 * against the blank's neighbours until cells 0 to 7 hold tiles 1 to 8. Paid help reads board
 * indices from the static hintMoves queue, which the solve tasks clear before their solver call: a
 * step costs 5 credits, and solve-all costs 100 and replays the queue through a chain of HintTasks
 * on Timer threads. Credits, sound and level progress live in default SharedPreferences, and a win
 * adds credits, unlocks the next level and shows a popup plus, on alternate calls, an interstitial
 * ad. The busy flag blocks taps and solve buttons while a solve-all chain runs.
 */
package com.allevia.islamicarts.puzzle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import popup.ListPopup;
import popup.PopupItem;

import com.c.b.App;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Game extends AppCompatActivity {

	/**
	 * Static queue of board cell indices, read from the end; each entry is looked up in tileOrder
	 * to find which tile to tap next. Both solve tasks clear it before solving.
	 */
	public static final ArrayList<Integer> hintMoves;

	/**
	 * Static, assigned in bindViews; disabled on a win and re-enabled by resetGame.
	 */
	public static Button resetButton;
	/**
	 * solveFailed is cleared on every tile tap; while it is set, the solve buttons show the
	 * please_try message. The solve tasks reset destroyed to false and then wait until it is true
	 * again, and onDestroy sets it to true.
	 */
	public static boolean solveFailed, destroyed;
	/**
	 * Read from the "level" intent extra (default 1); picks the target list, the reward, the label
	 * text, and whether reset shows the solve buttons (level 7 does not).
	 */
	public static int level;
	/**
	 * Highest unlocked level, from "passed_level" (default 1); onPuzzleSolved advances it only
	 * when the current level equals it.
	 */
	public static int passedLevel;
	public static String targetState;

	/**
	 * Set to TRUE by onPuzzleSolved; moveTile ignores taps while it is true, and the chronometer
	 * is not restarted on resume.
	 */
	public Boolean solved;
	public boolean soundOn;
	/**
	 * True from a paid solve-all click until the hint chain empties the queue, or until reset or
	 * back clears it; tile taps and both solve buttons are ignored while it is set.
	 */
	public boolean busy;
	/**
	 * Side of the square game field in pixels: the smaller screen dimension minus a margin,
	 * computed in onCreate.
	 */
	public int boardSize;
	public int moveCount, credits;
	/**
	 * The board in row-major order: get(i) is the tile id in cell i, with 1 to 8 for tiles and 9
	 * for the blank. tiles[id - 1] is that tile's button.
	 */
	public final ArrayList<Integer> tileOrder;
	/**
	 * Snapshot of the board from before the last resetGame; applyTileLayout uses it to know which
	 * button currently sits in each cell.
	 */
	public ArrayList<Integer> startOrder;
	public Chronometer chronometer;
	/**
	 * Chronometer time in ms saved by pauseTimer; onResume rebases the chronometer with it so the
	 * clock continues rather than restarting.
	 */
	public long elapsedTime;
	/**
	 * Starts at 1, so the first maybeShowAd call makes it 2 (even) and can show an ad; after that
	 * every second call is eligible.
	 */
	public int adCounter = 1;
	public TextView moveCounter, coinText, solveStepsText;
	public Button blankTile, shareButton, solveAllButton, solveStepButton;
	/**
	 * The goal board; only the first eight entries are compared, so the blank (9) ends in the
	 * bottom-right cell.
	 */
	public Integer[] solvedOrder;
	public Toast toast;
	public SolveAllTask solveAllTask;
	public SolveStepTask solveStepTask;
	/**
	 * True means the next solve click must run the background solver. False means hintMoves
	 * already holds a plan for this board, so clicks draw from it. Tile taps and reset set it back
	 * to true, because a manual move makes the queued plan stale.
	 */
	public boolean canSolveAsync;
	public CountDownTimer revealTimer, winTimer, adRetryTimer;
	/**
	 * Buttons for tile ids 1 to 9 at index id - 1; tiles[8] is Button08, the blank, which is the
	 * same view as blankTile.
	 */
	public Button[] tiles;
	public InterstitialAd interstitialAd;
	public HintTask hintTask;
	/**
	 * The Timer that runs the pending HintTask; each hint step replaces it with a new one.
	 */
	public Timer timer;
	/**
	 * Set to this in onCreate and nulled in onDestroy; HintTask reaches the UI thread through it,
	 * so runs after destruction fail and are swallowed.
	 */
	public Game instance;

	static {
		hintMoves = new ArrayList<>();
		resetButton = null;
		solveFailed = false;
		destroyed = false;
	}

	public Game() {
		tileOrder = new ArrayList<>();
		startOrder = new ArrayList<>();
		// Cell i holds tile i + 1 when solved, with 9 standing for the blank.
		solvedOrder = new Integer[]{
				Integer.valueOf(1),
				Integer.valueOf(2),
				Integer.valueOf(3),
				Integer.valueOf(4),
				Integer.valueOf(5),
				Integer.valueOf(6),
				Integer.valueOf(7),
				Integer.valueOf(8),
				Integer.valueOf(9)
		};
		solved = Boolean.FALSE;
		moveCount = 0;
		soundOn = false;
		canSolveAsync = true;
		busy = false;
	}

	/**
	 * Re-applied by onResume one second after resuming.
	 */
	private void setFullscreenFlags() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Finishes this activity before starting Game_Level, so back from level select does not return
	 * to this board; the dialog is dismissed afterwards.
	 */
	private void openLevelSelect(Dialog dialog, View clickedView) {
		Intent intent = new Intent(this, Game_Level.class);
		finish();
		startActivity(intent);
		dialog.dismiss();
	}

	/**
	 * The static accessors below let inner classes and callbacks reach the instance fields; each
	 * setter returns the value it stored.
	 */
	public static CountDownTimer setRevealTimer(Game game, CountDownTimer timer) {
		game.revealTimer = timer;
		return timer;
	}

	public static Button getSolveStepButton(Game game) { return game.solveStepButton; }

	public static Game getInstance(Game game) { return game.instance; }

	public static boolean isBusy(Game game) { return game.busy; }

	public static boolean setBusy(Game game, boolean value) {
		game.busy = value;
		return value;
	}

	public static ArrayList getTileOrder(Game game) { return game.tileOrder; }

	public static Button[] getTiles(Game game) { return game.tiles; }

	public static void tapTile(Game game, Button tile) { game.moveTile(tile); }

	public static HintTask getHintTask(Game game) { return game.hintTask; }

	public static HintTask setHintTask(Game game, HintTask task) {
		game.hintTask = task;
		return task;
	}

	public static Timer getTimer(Game game) { return game.timer; }

	public static Timer setTimer(Game game, Timer timer) {
		game.timer = timer;
		return timer;
	}

	public static void saveCredits(Game game, int value) { game.saveCreditsValue(value); }

	public static void showToast(Game game, String text) { game.showMessage(text); }

	public static boolean setCanSolveAsync(Game game, boolean value) {
		game.canSolveAsync = value;
		return value;
	}

	public static Button getSolveAllButton(Game game) { return game.solveAllButton; }

	public static int getCredits(Game game) { return game.credits; }

	/**
	 * Subtracts without a lower bound and does not persist; callers check credits beforehand and
	 * call saveCredits afterwards.
	 */
	public static int deductCredits(Game game, int amount) {
		game.credits -= amount;
		return game.credits;
	}

	public static void showInterstitialMaybe(Game game) { game.maybeShowAd(); }

	public static InterstitialAd getInterstitialAd(Game game) { return game.interstitialAd; }

	public static InterstitialAd setInterstitialAd(Game game, InterstitialAd ad) {
		game.interstitialAd = ad;
		return ad;
	}

	public static void loadFallbackAd(Game game) { game.loadBackupAd(); }

	public static void requestLastResortAd(Game game) { game.loadLastResortAd(); }

	public static CountDownTimer setAdRetryTimer(Game game, CountDownTimer timer) {
		game.adRetryTimer = timer;
		return timer;
	}

	public static void loadInterstitialAd(Game game) { game.loadFirstAd(); }

	/**
	 * Ids 0 to 3 share the app, rate it, open the developer page and start the Email activity. Any
	 * other id only plays the click sound.
	 */
	private void handleShareMenu(View clickedView, int popupId) {
		if (soundOn) {
			SoundManager.playSound(1);
		}
		switch (popupId) {
			case 0:
				shareApp();
				break;
			case 1:
				rateApp();
				break;
			case 2:
				openDeveloperPage();
				break;
			case 3:
				startActivity(new Intent(this, Email.class));
				break;
		}
	}

	/**
	 * resetGame must run before applyTileLayout, because it fills startOrder with the old board
	 * and tileOrder with the new one, and applyTileLayout maps between the two.
	 */
	private void onResetClicked(View clickedView) {
		resetGame();
		applyTileLayout();
		// applyTileLayout makes the blank visible, so it is hidden again here.
		tiles[8].setVisibility(View.GONE);
		solved = Boolean.FALSE;
		canSolveAsync = true;
		busy = false;
		// On level 7 the solve buttons stay as they were, so a finished level 7 board offers no
		// paid help after reset.
		if (level != 7) {
			solveStepButton.setVisibility(View.VISIBLE);
			solveAllButton.setVisibility(View.VISIBLE);
		}
		moveCounter.setText("" + moveCount);
	}

	/**
	 * Ignored while an auto-solve chain runs. Otherwise the move makes any queued plan stale, so
	 * the next solve click re-runs the solver, and the move counter appears on the first tap.
	 */
	private void onTileClicked(View clickedView) {
		if (!busy) {
			canSolveAsync = true;
			solveFailed = false;
			if (moveCounter.getVisibility() == View.GONE) {
				moveCounter.setVisibility(View.VISIBLE);
			}
			moveTile((Button) clickedView);
		}
	}

	/**
	 * Costs 100 credits, taken before solving starts; SolveAllTask gives them back if no solution
	 * comes back. With a queued solution already present, it replays that queue through HintTask
	 * after 1 s instead of running the solver again.
	 */
	private void onSolveAllClicked(View clickedView) {
		if (!busy) {
			if (soundOn) {
				SoundManager.playSound(1);
			}
			if(credits >= 100){
				credits -= 100;
				saveCreditsValue(credits);
				// busy is set before the solver or replay starts, so further taps and solve clicks
				// are ignored until the chain clears it.
				busy = true;
				if (solveFailed) {
					showMessage(getString(R.string.please_try));
				}
				// A fresh board needs the background solver; a board already solved by a step
				// click replays the remaining queue instead.
				if (canSolveAsync) {
					solveAllTask = new SolveAllTask();
					solveAllTask.execute(new Void[0]);
				} else {
					canSolveAsync = false;
					hintTask = new HintTask();
					timer = new Timer();
					timer.schedule(hintTask, 1000L);
				}

			}else{
				showNeedCreditsDialog(100);
			}
		}
	}

	/**
	 * A step costs 5 credits, charged only when a move is actually played. A fresh board runs
	 * SolveStepTask, which charges in onPostExecute. Otherwise the next move is popped from
	 * hintMoves, and an empty queue hides both buttons without charging.
	 */
	private void onSolveStepClicked(View clickedView) {
		if (!busy) {
			if (soundOn) {
				SoundManager.playSound(1);
			}
			if(credits >= 5){
				if (canSolveAsync) {
					solveStepTask = new SolveStepTask();
					solveStepTask.execute(new Void[0]);
				} else if (solveFailed) {
					showMessage(getString(R.string.please_try));
				} else {
					canSolveAsync = false;
					if (hintMoves.size() > 0) {
						// The last queue entry is the next move. For example, with tileOrder
						// [1,2,3,4,9,5,7,8,6] and a last entry of 5, tileOrder.get(5) = 5, so
						// tiles[4] is tapped and tile 5 slides into the blank at cell 4.
						int hintTarget = tileOrder.get(hintMoves.get(hintMoves.size() - 1));
						hintMoves.remove(hintMoves.size() - 1);
						moveTile(tiles[hintTarget - 1]);
						credits -= 5;
						saveCreditsValue(credits);
					} else {
						solveAllButton.setVisibility(View.GONE);
						solveStepButton.setVisibility(View.GONE);
						showMessage(getString(R.string.please_try));
					}
				}

			}else{
				showNeedCreditsDialog(5);
			}
		}
	}

	/**
	 * Accepts null, so timers that were never started can be passed.
	 */
	public final void cancelTimer(CountDownTimer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Writes synchronously with commit. The label always shows the credits field rather than
	 * value, so callers update the field before calling.
	 */
	public final void saveCreditsValue(int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("Credits", value);
		editor.commit();
		coinText.setText("" + credits);
	}

	/**
	 * Defaults: sound on, level 1 unlocked, and credits parsed from R.string.initial_credits,
	 * which must hold an integer or parseInt throws. Runs in onCreate and again on every resume.
	 */
	public final void loadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		soundOn = prefs.getBoolean("sound_state", true);
		passedLevel = prefs.getInt("passed_level", 1);
		credits = prefs.getInt("Credits", Integer.parseInt(getString(R.string.initial_credits)));
	}

	/**
	 * The button's content description holds its tile id as text ("1" to "9"); both cell indexes
	 * come from linear scans of tileOrder.
	 */
	public final void moveTile(Button tile) {
		if (solved.booleanValue()) {
			return;
		}
		int clickedTileId = Integer.parseInt((String) tile.getContentDescription());
		int oldIndex = indexOfTile(clickedTileId);
		int blankIndex = indexOfTile(9);
		// Only a tile next to the blank (stored as 9) may move into it.
		boolean invalidMove = false;
		// Each case lists the grid neighbours of the blank's cell: ±3 for up and down, and ±1
		// within the same row. For example, the centre cell 4 accepts 1, 3, 5 and 7. Tapping the
		// blank itself gives oldIndex == blankIndex, which no case lists, and an id missing from
		// the board yields index 9, caught by default.
		switch (blankIndex) {
			case 0:
				if (oldIndex != 1 && oldIndex != 3) {
					invalidMove =  true;
				}

				break;
			case 1:
				if (oldIndex != 0 && oldIndex != 2) {
					if (oldIndex != 4) {
						invalidMove = true;
					}
				}
				break;

			case 2:
				if (oldIndex != 1 && oldIndex != 5) {
					invalidMove = true;
				}
				break;
			case 3:
				if (oldIndex != 0 && oldIndex != 4) {
					if (oldIndex != 6) {
						invalidMove = true;
					}
				}
				break;
			case 4:
				if (oldIndex != 1 && oldIndex != 3 && oldIndex != 5 && oldIndex != 7) {
					invalidMove = true;
				}
				break;
			case 5:
				if (oldIndex != 2 && oldIndex != 4) {
					if (oldIndex != 8) {
						invalidMove = true;
					}
				}
				break;
			case 6:
				if (oldIndex != 3) {
					if (oldIndex != 7) {
						invalidMove = true;
					}
				}
				break;
			case 7:
				if (oldIndex != 4 && oldIndex != 6) {
					if (oldIndex != 8) {
						invalidMove = true;
					}
				}
				break;
			case 8:
				if (oldIndex != 5) {
					if (oldIndex != 7) {
						invalidMove = true;
					}
				}
				break;
			default:
				invalidMove = true;
				break;
		}
		// A rejected tap changes only the counter's background and plays sound 3; the move count
		// and board stay as they are.
		if (invalidMove) {
			moveCounter.setBackgroundResource(R.drawable.wrong_move);
			if (soundOn) {
				SoundManager.playSound(3);
			}
			return;
		}
		moveCounter.setBackgroundResource(R.drawable.solve);
		// Each remove/add pair replaces one element, so together they swap the blank and the
		// tapped id. For example, [1,2,3,4,9,5,7,8,6] with tile 5 at cell 5 tapped becomes
		// [1,2,3,4,5,9,7,8,6].
		tileOrder.remove(oldIndex);
		tileOrder.add(oldIndex, Integer.valueOf(9));
		tileOrder.remove(blankIndex);
		tileOrder.add(blankIndex, Integer.valueOf(clickedTileId));
		// A button's cell is set entirely by its RelativeLayout rules, so trading params with
		// Button08 makes the two buttons trade places on screen.
		RelativeLayout.LayoutParams tileParams = (RelativeLayout.LayoutParams) tile.getLayoutParams();
		RelativeLayout.LayoutParams blankParams = (RelativeLayout.LayoutParams) findViewById(R.id.Button08).getLayoutParams();
		tile.setLayoutParams(blankParams);
		findViewById(R.id.Button08).setLayoutParams(tileParams);
		moveCount++;
		moveCounter.setText("" + moveCount);
		// Checking cells 0 to 7 is enough: if they hold 1 to 8, cell 8 must hold 9.
		for (int i = 0; i < 8; i++) {
			if (tileOrder.get(i) != solvedOrder[i].intValue()) {
				return;
			}
		}
		onPuzzleSolved();
	}

	/**
	 * Tries the market: scheme first and falls back to the web search URL; if both fail, nothing
	 * is shown.
	 */
	public final void openDeveloperPage() {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.Developer_Name)));
		try {
			startActivity(intent);
			return;
		} catch (Exception e1) {
			try {
				Intent intent2 = new Intent("android.intent.action.VIEW");
				intent2.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.Developer_Name)));
				startActivity(intent2);
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Opens a chooser with a text that ends in this package's Play Store URL.
	 */
	public final void shareApp() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
		i.putExtra(Intent.EXTRA_TEXT, "\n" + getString(R.string.ShareMsg) + " \n" + getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(Intent.createChooser(i, this.getResources().getString(R.string.txtShare)));
	}

	/**
	 * Elapsed time is recorded only while unsolved, so after a win elapsedTime keeps its last
	 * pre-win value.
	 */
	public final void pauseTimer() {
		if (!solved) {
			elapsedTime = SystemClock.elapsedRealtime() - chronometer.getBase();
		}
		chronometer.stop();
	}

	/**
	 * Only ActivityNotFoundException from the market: URI triggers the web fallback, and the
	 * fallback's own start is not caught.
	 */
	public final void rateApp() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e1) {
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	/**
	 * The clock restarts from zero. The current board is copied into startOrder before tileOrder
	 * is cleared and refilled, so applyTileLayout can move buttons from old cells to new ones;
	 * reversing those steps would copy an empty list.
	 */
	public final void resetGame() {

		elapsedTime = 0;
		chronometer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
		chronometer.start();
		solveStepsText.setText(String.valueOf(level));
		startOrder.clear();
		// clone gives a new list, so clearing tileOrder on the next line leaves the snapshot
		// intact.
		startOrder = (ArrayList) tileOrder.clone();
		tileOrder.clear();
		generatePuzzle();
		moveCount = 0;
		busy = false;
		resetButton.setEnabled(true);
		shareButton.setEnabled(true);
	}

	/**
	 * Levels 1 to 7 add 3, 5, 10, 20, 30, 40 and 50 credits. Any other level adds nothing, though
	 * the total is still saved.
	 */
	public final void rewardForLevel() {
		switch (level) {
			case 1:
				showMessage(getString(R.string.rewarded_txt) + " 3");
				credits += 3;
				break;
			case 2:
				showMessage(getString(R.string.rewarded_txt) + " 5");
				credits += 5;
				break;
			case 3:
				showMessage(getString(R.string.rewarded_txt) + " 5");
				credits += 10;
				break;
			case 4:
				showMessage(getString(R.string.rewarded_txt) + " 10");
				credits += 20;
				break;
			case 5:
				showMessage(getString(R.string.rewarded_txt) + " 20");
				credits += 30;
				break;
			case 6:
				showMessage(getString(R.string.rewarded_txt) + " 30");
				credits += 40;
				break;
			case 7:
				showMessage(getString(R.string.rewarded_txt) + " 40");
				credits += 50;
				break;

		}
		saveCreditsValue(credits);
	}

	/**
	 * Commits synchronously; a null value throws on unboxing.
	 */
	public final void savePreferenceInt(String key, Integer value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value.intValue());
		editor.commit();
	}

	/**
	 * One Toast is reused. getView().isShown() serves only as a probe: when toast is null or has
	 * no view, the exception path builds a fresh Toast. On API level 25 no message is shown at
	 * all, and nothing is shown once the activity is finishing.
	 */
	public final void showMessage(String message) {
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
			try {
				if (!isFinishing()) {
					toast.getView().isShown();
					toast.setText(message);
				}
			} catch (Exception e) {
				if (!isFinishing()) {
					toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
				}
			}
			if (!isFinishing()) {
				try {
					toast.show();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Cancelable dialog titled with the needed amount. The buy button finishes this activity and
	 * opens Select_category with show_premium set to true.
	 */
	public final void showNeedCreditsDialog(int neededAmount) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_header_premium);
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);

		TextView dialogTitle = dialog.findViewById(R.id.text_premium_dialog);
		dialogTitle.setText(getString(R.string.need) + " " + neededAmount + " " + getString(R.string.premium_dialog));


		Button btPlay = dialog.findViewById(R.id.bt_play);
		btPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btPremium = dialog.findViewById(R.id.bt_buy);
		btPremium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Select_category.class);
				i.putExtra("show_premium", true);
				finish();
				startActivity(i);
			}
		});


		dialog.show();

	}

	/**
	 * Sized to 80% of the game layout's width and 40% of its height, so the layout must already be
	 * measured. The view with id confirm only dismisses; the one with id cancel leaves for level
	 * select.
	 */
	public final void showExitDialog() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/font1.otf");
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_dialog2);
		RelativeLayout parentLayout = findViewById(R.id.slide_game_layout);
		dialog.getWindow().setLayout((int) (parentLayout.getWidth() * 0.8), (int) (parentLayout.getHeight() * 0.4));
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
		TextView dialogTitle = dialog.getWindow().findViewById(R.id.exit_dialogTitle);
		Button no = dialog.getWindow().findViewById(R.id.confirm);
		Button yes = dialog.getWindow().findViewById(R.id.cancel);
		dialogTitle.setTypeface(typeFace);
		no.setTypeface(typeFace);
		yes.setTypeface(typeFace);

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				dialog.dismiss();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				openLevelSelect(dialog, clickedView);
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		dialog.show();

	}

	/**
	 * Shows an ad on even counter values after a 1.9 s delay. For example, the first call makes it
	 * 2 and shows, and the second makes it 3 and skips. The ad is looked up again after the delay,
	 * because the show and dismiss callbacks null it.
	 */
	public final void maybeShowAd() {

		adCounter++;
		if ((adCounter % 2 == 0) && interstitialAd != null) {
			new CountDownTimer(1900, 1900) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (getInterstitialAd(Game.this) != null) {
						getInterstitialAd(Game.this).show(Game.this);
					}
				}
			}.start();
		}
	}

	/**
	 * Cancels any pending win popup so only one is scheduled. After 1.5 s it fills a GameState,
	 * with moves taken from the credit total and both time fields from the finished ms cast to
	 * int, shows it through PopupManager, then offers an ad.
	 */
	public void showWinPopup(long elapsedTime) {
		cancelTimer(winTimer);
		winTimer = new CountDownTimer(1500, 1500) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				GameState gameState = new GameState();
				gameState.moves = Game.this.getCredits(Game.this);
				gameState.timeMillis = (int) elapsedTime;
				gameState.score = (int) elapsedTime;
				PopupManager.showPopupWon(gameState);

				showInterstitialMaybe(Game.this);
			}
		}.start();
	}

	/**
	 * Null-checked so it can run before the chronometer is bound.
	 */
	public final void stopTimer() {
		if (chronometer != null) {
			chronometer.stop();
		}
	}

	/**
	 * Before this runs, each button still sits where startOrder says. The params of the old
	 * board's cell i go to the button the new board puts in cell i. For example, if cell 0 held
	 * tile 3 and now holds tile 7, tiles[6] gets tiles[2]'s params. All nine are read before any
	 * is assigned, because each assignment changes what later reads would return.
	 */
	public final void applyTileLayout() {

		blankTile.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams p0 = (RelativeLayout.LayoutParams) tiles[startOrder.get(0) - 1].getLayoutParams();
		RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) tiles[startOrder.get(1) - 1].getLayoutParams();
		RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) tiles[startOrder.get(2) - 1].getLayoutParams();
		RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) tiles[startOrder.get(3) - 1].getLayoutParams();
		RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) tiles[startOrder.get(4) - 1].getLayoutParams();
		RelativeLayout.LayoutParams p5 = (RelativeLayout.LayoutParams) tiles[startOrder.get(5) - 1].getLayoutParams();
		RelativeLayout.LayoutParams p6 = (RelativeLayout.LayoutParams) tiles[startOrder.get(6) - 1].getLayoutParams();
		RelativeLayout.LayoutParams p7 = (RelativeLayout.LayoutParams) tiles[startOrder.get(7) - 1].getLayoutParams();
		RelativeLayout.LayoutParams p8 = (RelativeLayout.LayoutParams) tiles[startOrder.get(8) - 1].getLayoutParams();
		tiles[tileOrder.get(0) - 1].setLayoutParams(p0);
		tiles[tileOrder.get(1) - 1].setLayoutParams(p1);
		tiles[tileOrder.get(2) - 1].setLayoutParams(p2);
		tiles[tileOrder.get(3) - 1].setLayoutParams(p3);
		tiles[tileOrder.get(4) - 1].setLayoutParams(p4);
		tiles[tileOrder.get(5) - 1].setLayoutParams(p5);
		tiles[tileOrder.get(6) - 1].setLayoutParams(p6);
		tiles[tileOrder.get(7) - 1].setLayoutParams(p7);
		tiles[tileOrder.get(8) - 1].setLayoutParams(p8);
	}

	/**
	 * Expects an empty tileOrder, because it appends nine entries. The level must be 1 to 7: any
	 * other value leaves targetStates empty, and nextInt(0) throws IllegalArgumentException.
	 */
	public final void generatePuzzle() {
		List<String> targetStates = new ArrayList<>();
		switch (level) {
			case 1:
				targetStates.clear();
				targetStates.add("123456780");
				targetStates.add("123456780");
				break;
			case 2:
				targetStates.clear();
				targetStates.add("203156478");
				targetStates.add("123468075");
				targetStates.add("413706528");
				break;
			case 3:
				targetStates.clear();
				targetStates.add("306142758");
				targetStates.add("572143806");
				break;
			case 4:
				targetStates.clear();
				targetStates.add("125307468");
				targetStates.add("124805673");
				targetStates.add("810423576");
				targetStates.add("206175348");
				targetStates.add("483265701");
				targetStates.add("285703164");
				break;
			case 5:
				targetStates.clear();
				targetStates.add("326017584");
				targetStates.add("238547106");
				targetStates.add("432876501");
				targetStates.add("135284670");
				targetStates.add("176025438");
				break;
			case 6:
				targetStates.clear();
				targetStates.add("768352104");
				targetStates.add("740538216");
				targetStates.add("074628153");
				targetStates.add("308625741");
				break;
			case 7:
				targetStates.clear();
				targetStates.add("057846123");
				targetStates.add("857146023");
				targetStates.add("830571624");
				targetStates.add("047685321");
				break;
		}

		targetState = targetStates.get(new Random().nextInt(targetStates.size()));
		String puzzle = PG.generate();
		// A result equal to the solved board is rejected, and the method calls itself for another
		// one. Otherwise '0' becomes '9' and each digit is appended in turn: "123405786" becomes
		// [1,2,3,4,9,5,7,8,6].
		if (!puzzle.equalsIgnoreCase("123456780")) {
			// The blank tile is kept as 9 on the board.
			puzzle = puzzle.replace("0", "9");
			tileOrder.add(Integer.parseInt(puzzle.substring(0, 1)));
			tileOrder.add(Integer.parseInt(puzzle.substring(1, 2)));
			tileOrder.add(Integer.parseInt(puzzle.substring(2, 3)));
			tileOrder.add(Integer.parseInt(puzzle.substring(3, 4)));
			tileOrder.add(Integer.parseInt(puzzle.substring(4, 5)));
			tileOrder.add(Integer.parseInt(puzzle.substring(5, 6)));
			tileOrder.add(Integer.parseInt(puzzle.substring(6, 7)));
			tileOrder.add(Integer.parseInt(puzzle.substring(7, 8)));
			tileOrder.add(Integer.parseInt(puzzle.substring(8, 9)));
			return;
		}

		generatePuzzle();
	}

	/**
	 * Tile side is (board - margin) / 3, with a margin of 30 px above 1000, 4 px below 220 and 15
	 * px otherwise. For example, a 600 px board gives 585 / 3 = 195 px. This runs once in
	 * onCreate; later moves only trade these params between buttons.
	 */
	public final void layoutTiles() {
		int tileSize;
		int boardSize = this.boardSize;
		if (boardSize > 1000 ) {
			boardSize -= 30;
			tileSize = (boardSize / 3);
		} else if (boardSize < 220) {
			boardSize -= 4;
			tileSize = (boardSize / 3);
		} else {
			boardSize -= 15;
			tileSize = (boardSize /3);

		}
		for (int i = 0; i < 9; i++) {
			int tileId = tileOrder.get(i);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tiles[tileId - 1].getLayoutParams();
			// Together the rules place the nine cells of a 3x3 grid.
			switch (i) {
				case 0:
					params.height = tileSize;
					params.width = tileSize;
					params.setMargins(1, 1, 1, 0);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					tiles[tileId - 1].setLayoutParams(params);
					break;

				case 1:
					params.height = tileSize;
					params.width = tileSize;
					params.setMargins(0, 1, 1, 0);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					tiles[tileId - 1].setLayoutParams(params);
					break;
				case 2:
					params.height = tileSize;
					params.width = tileSize;
					params.setMargins(0, 1, 1, 0);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					tiles[tileId - 1].setLayoutParams(params);
					break;
				case 3:
					params.height = tileSize;
					params.width = tileSize;
					params.setMargins(1, 1, 1, 0);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					tiles[tileId - 1].setLayoutParams(params);
					break;
				case 4:
					params.height = tileSize;
					params.width = tileSize;
					params.setMargins(0, 1, 1, 0);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					tiles[tileId - 1].setLayoutParams(params);
					break;
				case 5:
					params.height = tileSize;
					params.width = tileSize;
					params.setMargins(0, 1, 1, 0);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					tiles[tileId - 1].setLayoutParams(params);
					break;
				case 6:
					params.height = tileSize;
					params.width = tileSize;
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.setMargins(1, 1, 1, 1);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					tiles[tileId - 1].setLayoutParams(params);
					break;
				case 7:
					params.height = tileSize;
					params.width = tileSize;
					params.setMargins(0, 1, 1, 1);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					tiles[tileId - 1].setLayoutParams(params);
					break;
				case 8:
					params.height = tileSize;
					params.width = tileSize;
					params.setMargins(0, 1, 1, 1);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					tiles[tileId - 1].setLayoutParams(params);
					break;
			}
		}
	}

	/**
	 * Button00 to Button08 are tile ids 1 to 9. The slide_icon picture is scaled to 240x240 and
	 * cut into nine 80x80 pieces in row-major order, so a solved board rebuilds the picture. Text
	 * is cleared and the blank button is hidden.
	 */
	@SuppressLint("NewApi")
	public final Button[] findTileButtons() {
		Button[] buttonArr = new Button[9];
		buttonArr[0] = findViewById(R.id.Button00);
		buttonArr[1] = findViewById(R.id.Button01);
		buttonArr[2] = findViewById(R.id.Button02);
		buttonArr[3] = findViewById(R.id.Button03);
		buttonArr[4] = findViewById(R.id.Button04);
		buttonArr[5] = findViewById(R.id.Button05);
		buttonArr[6] = findViewById(R.id.Button06);
		buttonArr[7] = findViewById(R.id.Button07);
		buttonArr[8] = findViewById(R.id.Button08);

		Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slide_icon);
		Bitmap scaledSource = Bitmap.createScaledBitmap(sourceBitmap, 240, 240, true);
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
		}
		// Piece k starts at x = 80 * (k % 3), y = 80 * (k / 3); for example, k = 5 gives (160,
		// 80).
		Bitmap[] tileBitmaps = new Bitmap[]{
				Bitmap.createBitmap(scaledSource, 0, 0, 80, 80),
				Bitmap.createBitmap(scaledSource, 80, 0, 80, 80),
				Bitmap.createBitmap(scaledSource, 160, 0, 80, 80),
				Bitmap.createBitmap(scaledSource, 0, 80, 80, 80),
				Bitmap.createBitmap(scaledSource, 80, 80, 80, 80),
				Bitmap.createBitmap(scaledSource, 160, 80, 80, 80),
				Bitmap.createBitmap(scaledSource, 0, 160, 80, 80),
				Bitmap.createBitmap(scaledSource, 80, 160, 80, 80),
				Bitmap.createBitmap(scaledSource, 160, 160, 80, 80)
		};
		if (scaledSource != null && !scaledSource.isRecycled()) {
			scaledSource.recycle();
		}
		Bitmap boardBitmap = Bitmap.createBitmap(270, 270, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(boardBitmap);
		if (boardBitmap != null && !boardBitmap.isRecycled()) {
			boardBitmap.recycle();
		}
		Paint paint = new Paint();
		for (int k = 0; k < 9; k++) {
			Bitmap scaledTile = Bitmap.createScaledBitmap(tileBitmaps[k], tileBitmaps[k].getWidth() - 2, tileBitmaps[k].getHeight() - 2, false);
			canvas.drawBitmap(scaledTile, tileBitmaps[k].getWidth() * (k % 3), tileBitmaps[k].getHeight() * (k / 3), paint);
			if (scaledTile != null && !scaledTile.isRecycled()) {
				scaledTile.recycle();
			}
		}
		for (int k = 0; k < 9; k++) {
			buttonArr[k].setText("");
		}

		for (int k = 0; k < 9; k++) {
			// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				buttonArr[k].setBackgroundDrawable(new BitmapDrawable(getResources(), tileBitmaps[k]));
			} else {
				buttonArr[k].setBackground(new BitmapDrawable(getResources(), tileBitmaps[k]));
			}
		}
		buttonArr[8].setVisibility(View.GONE);
		return buttonArr;
	}

	/**
	 * Returns 9 when the id is not on the board, which moveTile rejects through its default case.
	 */
	public final int indexOfTile(int tileId) {
		int k = 0;
		while (k < 9 && tileOrder.get(k).intValue() != tileId) {
			k++;
		}
		return k;
	}

	/**
	 * The next level is unlocked only when this level equals passedLevel, so replaying an earlier
	 * level unlocks nothing. For example, level 3 with passedLevel 3 stores 4. The finish time is
	 * read before the clock stops, and the blank is shown so the full picture appears.
	 */
	public final void onPuzzleSolved() {
		int nextLevel = level;
		if (nextLevel - passedLevel == 0) {
			passedLevel++;
			nextLevel++;
			savePreferenceInt("passed_level", nextLevel);
		}
		solved = Boolean.TRUE;
		long finishedTime = SystemClock.elapsedRealtime() - chronometer.getBase();
		stopTimer();
		solveStepButton.setVisibility(View.INVISIBLE);
		solveAllButton.setVisibility(View.INVISIBLE);
		resetButton.setEnabled(false);
		shareButton.setEnabled(false);
		blankTile.setVisibility(View.VISIBLE);
		rewardForLevel();
		Shared.context = getApplicationContext();
		Shared.activity = this;
		showWinPopup(finishedTime);
	}

	/**
	 * Private "billing" preferences holding one boolean per SKU.
	 */
	public final SharedPreferences getBillingPrefs() {
		return getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
	}

	/**
	 * Unknown SKUs count as not purchased.
	 */
	public final boolean isPurchased(String sku) {
		return getBillingPrefs().getBoolean(sku, false);
	}

	/**
	 * Must run before resetGame, which uses the chronometer, level label, reset button and share
	 * button bound here.
	 */
	public final void bindViews() {
		chronometer = findViewById(R.id.timer_view);
		resetButton = findViewById(R.id.game_reset);
		moveCounter = findViewById(R.id.MoveCounter);
		solveStepsText = findViewById(R.id.img_solve_steps);
		shareButton = findViewById(R.id.game_share_picture);
	}

	/**
	 * Third and last ad unit in the chain (loadFirstAd, then loadBackupAd, then this). On failure
	 * with a network available, it restarts the whole chain from loadFirstAd after 10 s through
	 * adRetryTimer, which onDestroy cancels. A loaded ad is dropped once shown or dismissed, so
	 * each ad shows at most once.
	 */
	public final void loadLastResortAd() {
		InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id1), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				setInterstitialAd(Game.this, ad);
				getInterstitialAd(Game.this).setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						setInterstitialAd(Game.this, null);
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
					}

					@Override
					public void onAdShowedFullScreenContent() {
						setInterstitialAd(Game.this, null);
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				setInterstitialAd(Game.this, null);
				if (App.isNetworkAvailable(Game.this)) {
					setAdRetryTimer(Game.this, new CountDownTimer(10000, 10000) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							loadInterstitialAd(Game.this);
						}
					}.start());
				}
			}
		});
	}

	/**
	 * Clearing busy stops a running auto-solve chain at its next step, because HintTask checks it;
	 * the exit dialog then asks before leaving.
	 */
	@Override
	public void onBackPressed() {
		busy = false;
		showExitDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// API 26 requests an unspecified orientation and all other versions portrait; any
			// exception from the request is ignored.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
		}
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.game);
		// Keeps the screen on. onDestroy clears it again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Ads are loaded only when neither the ad-free nor the premium SKU is marked purchased.
		if (!(isPurchased(Config.adFreeSku) || isPurchased(Config.premiumSku))) {
			loadFirstAd();
		}
		level = getIntent().getIntExtra("level", 1);
		// This first board exists only so that resetGame below has something to copy into
		// startOrder before it generates the board the player sees.
		generatePuzzle();
		bindViews();
		instance = this;
		ListPopup.Builder popupMenu = new ListPopup.Builder(this, shareButton);
		popupMenu.addItem(new PopupItem(getString(R.string.txtShare), R.drawable.ic_action_share));
		popupMenu.addDivider();
		popupMenu.addItem(new PopupItem(getString(R.string.rate), R.drawable.ic_star));
		popupMenu.addDivider();
		popupMenu.addItem(new PopupItem(getString(R.string.more_apps), R.drawable.ic_more_app));
		popupMenu.addDivider();
		popupMenu.addItem(new PopupItem(getString(R.string.contact), R.drawable.ic_email));
		popupMenu.addDivider();
		popupMenu.setOnItemClickListener((clickedView, popupId) -> handleShareMenu(clickedView, popupId));
		popupMenu.build();
		int boardLimitSmall;
		int boardLimitLarge;
		// A margin of 80 px is used on screens narrower than 330 px and 150 px otherwise. The
		// board then takes the smaller result: for 720x1280 that is min(1130, 570) = 570.
		if (App.screenWidth < 330) {
			boardLimitSmall = App.screenHeight - 80;
			boardLimitLarge = App.screenWidth - 80;
		} else {
			boardLimitSmall = App.screenHeight - 150;
			boardLimitLarge = App.screenWidth - 150;
		}
		RelativeLayout gameField = findViewById(R.id.GameField);
		AnimationSet animationSet = new AnimationSet(true);
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(550);
		animationSet.addAnimation(fadeIn);
		Animation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideDown.setDuration(450);
		animationSet.addAnimation(slideDown);
		// Each field child fades in over 550 ms while sliding down from one own height above over
		// 450 ms, starting half an animation duration after the previous child.
		gameField.setLayoutAnimation(new LayoutAnimationController(animationSet, 0.5f));
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the entry animation ends, the solve buttons appear after 2 s, provided they
				// are still bound.
				setRevealTimer(Game.this, new CountDownTimer(2000, 4000) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						if (getSolveStepButton(Game.this) != null && Game.this.getSolveAllButton(Game.this) != null) {
							Game.this.getSolveStepButton(Game.this).setVisibility(View.VISIBLE);
							getSolveAllButton(Game.this).setVisibility(View.VISIBLE);
						}
					}
				}.start());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		// Same view as tiles[8], the blank.
		blankTile = findViewById(R.id.Button08);
		tiles = findTileButtons();
		if (boardLimitLarge > boardLimitSmall) {
			boardSize = boardLimitSmall;
		} else {
			boardSize = boardLimitLarge;
		}
		gameField.getLayoutParams().height = boardSize;
		gameField.getLayoutParams().width = boardSize;
		// resetGame makes the real start board, and layoutTiles then places buttons straight from
		// tileOrder, so applyTileLayout is not needed here.
		resetButton.setOnClickListener(view -> onResetClicked(view));
		resetGame();
		layoutTiles();
		for (int k = 0; k < 9; k++) {
			tiles[k].setOnClickListener(view -> onTileClicked(view));
		}
		// The solve buttons start hidden until the reveal timer shows them.
		solveAllButton = findViewById(R.id.solve_all);
		solveAllButton.setVisibility(View.GONE);
		solveAllButton.setOnClickListener(view -> onSolveAllClicked(view));
		solveStepButton = findViewById(R.id.solve_step);
		solveStepButton.setVisibility(View.GONE);
		solveStepButton.setOnClickListener(view -> onSolveStepClicked(view));
		// Runs after resetGame, so the credits and sound setting are read before the coin label is
		// filled.
		loadPreferences();

		coinText = findViewById(R.id.coin_text);
		coinText.setText("" + credits);
	}

	@Override
	public void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Setting destroyed to true ends any solve task's wait loop, and cancel(true) interrupts
		// its sleep; a cancelled AsyncTask skips onPostExecute.
		cancelTimer(revealTimer);
		cancelTimer(winTimer);
		cancelTimer(adRetryTimer);
		App.activityPaused();
		destroyed = true;
		if (solveStepTask != null ) {
			solveStepTask.cancel(true);
		}
		if (solveAllTask != null) {
			solveAllTask.cancel(true);
		}
		if (this.revealTimer != null) {
			revealTimer.cancel();
			revealTimer = null;
		}
		toast = null;
		blankTile = null;
		moveCounter = null;
		coinText = null;
		interstitialAd = null;
		solveStepButton = null;
		solveAllButton = null;
		hintTask = null;
		timer = null;
		instance = null;
		solvedOrder = null;
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	/**
	 * Only the first back event is handled, so holding the key opens one dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			// Handled here, so the default key-up handling does not press back a second time.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the clock and cancels the hint Timer, so the auto-solve chain halts while paused. busy
	 * stays set, which lets onResume restart the chain.
	 */
	@Override
	public void onPause() {
		super.onPause();
		App.activityPaused();
		pauseTimer();
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	@Override
	public void onResume() {
		final Handler handler = new Handler();
		// Fullscreen flags are re-applied 1 s after resuming.
		handler.postDelayed(() -> setFullscreenFlags(), 1000);
		super.onResume();
		// For example, paused at 42 000 ms gives base = now - 42 000, so the clock shows 0:42 and
		// counts on.
		chronometer.setBase(SystemClock.elapsedRealtime()  - elapsedTime);
		if (!solved) {
			chronometer.start();
		}

		// The auto-solve chain that onPause cancelled goes on, unless the solver is still running
		// and starts it itself.
		if (busy && timer != null && (solveAllTask == null || solveAllTask.getStatus() == AsyncTask.Status.FINISHED)) {
			timer.cancel();
			hintTask = new HintTask();
			timer = new Timer();
			timer.schedule(hintTask, 1500);
		}

		App.activityResumed();
		// Credits are re-read on every resume, so a total changed elsewhere shows here.
		loadPreferences();
		coinText.setText("" + credits);
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * Second ad unit; on failure it moves to the last-resort unit.
	 */
	public final void loadBackupAd() {
		InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id2), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				setInterstitialAd(Game.this, ad);
				getInterstitialAd(Game.this).setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						setInterstitialAd(Game.this, null);
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
					}

					@Override
					public void onAdShowedFullScreenContent() {
						setInterstitialAd(Game.this, null);
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				setInterstitialAd(Game.this, null);
				requestLastResortAd(Game.this);
			}
		});
	}

	/**
	 * First ad unit of the chain; on failure it moves to the backup unit. The stored ad is nulled
	 * once it is shown or dismissed.
	 */
	public final void loadFirstAd() {
		InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id3), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				setInterstitialAd(Game.this, ad);
				getInterstitialAd(Game.this).setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						setInterstitialAd(Game.this, null);
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
					}

					@Override
					public void onAdShowedFullScreenContent() {
						setInterstitialAd(Game.this, null);
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				setInterstitialAd(Game.this, null);
				loadFallbackAd(Game.this);
			}
		});
	}

	/**
	 * Charges nothing itself, because onSolveAllClicked has already taken 100 credits. On success
	 * it plays one move, then hands the rest of the queue to HintTask every 1.5 s. With no moves
	 * it gives the 100 credits back.
	 */
	public class SolveAllTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Shown in onPreExecute and hidden in onPostExecute.
		 */
		public final DelayedProgressDialog progressDialog;

		public SolveAllTask() {
			progressDialog = new DelayedProgressDialog();
		}

		@Override
		public void onPreExecute() {
			// Both solve buttons stay disabled until the result is handled.
			progressDialog.show(getSupportFragmentManager(), "tag");
			solveStepButton.setEnabled(false);
			solveAllButton.setEnabled(false);
		}

		@Override
		public Void doInBackground(Void... urls) {
			try {
				destroyed = false;
				hintMoves.clear();
				PS.solve(TextUtils.join("", getTileOrder(Game.this)).replace("9", "0"));
				while (!destroyed) {
					Thread.sleep(250);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.hide();
			}
			// The last entry is the first move; tapping it here starts the replay at once.
			if (hintMoves.size() > 0) {
				int hintTarget = ((Integer) getTileOrder(Game.this).get(hintMoves.get(hintMoves.size() - 1))).intValue();
				hintMoves.remove(hintMoves.size() - 1);
				Game.tapTile(Game.this, Game.getTiles(Game.this)[hintTarget - 1]);
				// The remaining queue now belongs to this board, so later step clicks pop from it
				// instead of solving again.
				setCanSolveAsync(Game.this, false);
				getSolveStepButton(Game.this).setEnabled(true);
				getSolveAllButton(Game.this).setEnabled(true);
				setHintTask(Game.this, new HintTask());
				setTimer(Game.this, new Timer());
				// busy stays true from onSolveAllClicked, so each HintTask plays one more move 1.5
				// s after the last.
				getTimer(Game.this).schedule(getHintTask(Game.this), 1500);
				return;
			}

			// No moves came back, so the chain never starts to clear busy; it is cleared here, the
			// 100 credits taken in onSolveAllClicked come back and the buttons take taps again.
			setBusy(Game.this, false);
			credits += 100;
			saveCreditsValue(credits);
			solveStepButton.setEnabled(true);
			solveAllButton.setEnabled(true);
			solveAllButton.setVisibility(View.INVISIBLE);
			solveStepButton.setVisibility(View.INVISIBLE);
			showToast(Game.this, getString(R.string.please_try));
		}
	}

	/**
	 * Waits like SolveAllTask but plays only one move, charging 5 credits after it. It never sets
	 * busy, and it marks the queue as current right after the solver call so later step clicks pop
	 * from it. An empty result hides both buttons without charging.
	 */
	public class SolveStepTask extends AsyncTask<Void, Void, Void> {
		public final DelayedProgressDialog progressDialog;

		public SolveStepTask() {
			progressDialog = new DelayedProgressDialog();
		}

		@Override
		public void onPreExecute() {
			progressDialog.show(getSupportFragmentManager(), "tag");
			solveStepButton.setEnabled(false);
			solveAllButton.setEnabled(false);
		}

		@Override
		public Void doInBackground(Void... urls) {
			try {
				destroyed = false;
				hintMoves.clear();
				PS.solve(TextUtils.join("", getTileOrder(Game.this)).replace("9", "0"));
				// Set from the background thread, before the wait loop.
				setCanSolveAsync(Game.this, false);
				while (!destroyed) {
					Thread.sleep(250);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {

			if (progressDialog != null) {
				progressDialog.hide();
			}
			if (hintMoves.size() > 0) {
				int hintTarget = ((Integer) getTileOrder(Game.this).get(hintMoves.get(hintMoves.size() - 1))).intValue();
				hintMoves.remove(hintMoves.size() - 1);
				Game.this.tapTile(Game.this, getTiles(Game.this)[hintTarget - 1]);
				// Credits were checked against 5 in onSolveStepClicked before this task started.
				deductCredits(Game.this, 5);
				saveCredits(Game.this, getCredits(Game.this));
				getSolveStepButton(Game.this).setEnabled(true);
				getSolveAllButton(Game.this).setEnabled(true);
				return;
			}

			solveStepButton.setEnabled(true);
			solveAllButton.setEnabled(true);
			solveAllButton.setVisibility(View.INVISIBLE);
			solveStepButton.setVisibility(View.INVISIBLE);
			showToast(Game.this, getString(R.string.please_try));
		}
	}

	/**
	 * Runs on a Timer thread and posts each move to the UI thread. Each run schedules a fresh task
	 * 1.5 s later on a fresh Timer while busy is set, cancelling the Timer that ran it so its
	 * thread ends, and an empty queue clears busy to end the chain.
	 */
	public class HintTask extends TimerTask {

		/**
		 * Runs on the UI thread. Once busy is cleared, by back, reset or an empty queue, it does
		 * nothing and no further task is scheduled. moveTile ignores taps after a win, so a queued
		 * move after the win leaves the board unchanged.
		 */
		private void solveNextTile() {

			if (isBusy(Game.this)) {
				if (hintMoves.size() > 0) {
					int hintTarget = ((Integer) getTileOrder(Game.this).get(hintMoves.get(hintMoves.size() - 1))).intValue();
					hintMoves.remove(hintMoves.size() - 1);
					Game.this.tapTile(Game.this, getTiles(Game.this)[hintTarget - 1]);
					// The Timer cancelled here is the one that ran this task, because each step
					// installs its successor only after this call.
					getTimer(Game.this).cancel();
					setHintTask(Game.this, new HintTask());
					setTimer(Game.this, new Timer());
					getTimer(Game.this).schedule(getHintTask(Game.this), 1500);
				} else {
					setBusy(Game.this, false);
				}
			}
		}

		public HintTask() {

		}

		@Override
		public void run() {
			try {
				// After onDestroy, getInstance returns null; the resulting exception is swallowed,
				// so a pending run does nothing.
				getInstance(Game.this).runOnUiThread(() -> solveNextTile());
			} catch (Exception e) {
			}

		}
	}
}
