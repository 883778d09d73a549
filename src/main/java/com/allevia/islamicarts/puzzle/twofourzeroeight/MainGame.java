/*
 * Runs a sliding-tile board game screen as a small state machine in which the int `state` chooses
 * between play and four overlays (menu, restart confirmation, game over, help). onDraw, onUpdate,
 * onPointerEvent, the swipe handlers and onBackPressed all branch on that field. onDraw and the
 * handlers use the paints, the Board and the TextButtons that onLoad creates, so onLoad has to run
 * before them; it ends by calling resetGame. A swipe moves the board, and a win or a blocked board
 * goes through onGameOver, which records the best score through SingleScore. While play is active,
 * onUpdate copies the board's score and advances a mm:ss clock.
 */
package com.allevia.islamicarts.puzzle.twofourzeroeight;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import lib.puzzle.game.core.board.Board;
import lib.puzzle.game.core.widget.TextButton;

import com.allevia.islamicarts.puzzle.Config;
import com.allevia.islamicarts.puzzle.R;
import com.allevia.islamicarts.puzzle.nudge.Screen;
import com.allevia.islamicarts.puzzle.nudge.Share;
import com.allevia.islamicarts.puzzle.nudge.SingleScore;
import com.allevia.islamicarts.puzzle.nudge.SingleScore.Highscore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainGame extends Screen{
	
	//declare components
	public Board board;
    /**
     * Each overlay's buttons are drawn and hit-tested only while `state` holds that overlay, so
     * overlapping positions across overlays do not conflict.
     */
    public TextButton restartButton, menuButton, yesButton, noButton, rateButton, howToPlayButton, shareButton, exitButton, restartGameOverButton, shareGameOverButton;
	
	//declare paints
	public Paint titlePaint = new Paint();
	public Paint subtitlePaint = new Paint();
	public Paint backgroundPaint = new Paint();
	public Paint boxPaint = new Paint();
	public Paint valuePaint = new Paint();
	public Paint overlayPaint = new Paint();
	
	//declare screens
	public final int STATE_PLAYING = 1;
	public final int STATE_MENU = 2;
	public final int STATE_GAME_OVER = 3;
	public final int STATE_RESTART_CONFIRM = 4;
	public final int STATE_HELP = 5;
	
	//global game variables
	public int state = STATE_PLAYING;
	/**
	 * Chooses the win title over the game-over title in onDraw; the swipe handlers set it before
	 * calling onGameOver, and resetGame clears it.
	 */
	public boolean won = false;
	/**
	 * Pixel origin of the board, set in onLoad; the board is 75% of the screen width, centred, and
	 * starts at 25% of the height. Example: on a 1080x1920 screen the board is 810 wide, boardLeft
	 * is 135 and boardTop is 480.
	 */
	public float boardTop, boardLeft;
	/**
	 * elapsedRealtime in milliseconds of the last added second; it starts at 0, so the first check
	 * in onUpdate passes at once.
	 */
	public long lastTickTime;
	public int score = 0;
	public int gamesOverCount = 0;
	public Bitmap shareBitmap;
	public Highscore highscore;
	/**
	 * Used only as a stopwatch formatted "mm:ss", so only minutes and seconds show. After 75 added
	 * seconds it reads 01:15, and at 3600 seconds the hour field takes the carry and the display
	 * wraps to 00:00.
	 */
	public Calendar elapsedTime = Calendar.getInstance();

	/**
	 * Highscore store tied to this activity; recordHighscore and onCreate read it, and the best
	 * box in onDraw shows what they cached in `highscore`.
	 */
	public SingleScore scores = new SingleScore(this);

	public MainGame() {}
	
	/**
	 * The counter cycles 1..X, where X is ad_shows_every_X_gameovers: it is reset only once it has
	 * reached X, and then incremented. With X = 3 it goes 1, 2, 3, 1, 2, 3. The board's final
	 * score (the last swipe's points included) is taken and recorded before the state changes, so
	 * the game-over overlay already shows the updated best.
	 */
	public synchronized void onGameOver()
	{
		score = board.getScore();
		recordHighscore();
		if (gamesOverCount >= getResources().getInteger(R.integer.ad_shows_every_X_gameovers)) {
			gamesOverCount = 0;
		}
		gamesOverCount++;
		// Leaving STATE_PLAYING stops onUpdate's clock and makes every swipe handler ignore input
		// until resetGame or a back press.
		state = STATE_GAME_OVER;
		
	}
	
	
	
	public void openMarketPage() {
		// Points a market details URI at this app's own package; when no activity can handle it,
		// the catch shows a toast instead of letting the exception end the activity.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.unable_to_reach_market), Toast.LENGTH_LONG).show();
		}
	}
	
	public void resetGame()
	{
		// The banner reload happens only when neither purchase flag is set, and it switches to the
		// second banner unit, whereas onCreate starts with the first.
		if (!(hasPurchased(Config.REMOVE_ADS_SKU) || hasPurchased(Config.PREMIUM_SKU))) {
			adUnitId = getResources().getString(R.string.admob_banner_ad_unit2);
			reloadBannerAd();
		}
		score = 0;
		offsetX = 0;
		offsetY = 0;
		board.reset();
		state = STATE_PLAYING;
		// Puts the stopwatch back to the same zero point that onCreate uses, so the time box reads
		// 00:00 on the next frame.
		elapsedTime.set(0, 0, 0, 0, 0, 0);
		won = false;
	}
	
	/**
	 * Purchase flags live in the private "billing" preferences; this class only reads them.
	 */
	public final SharedPreferences getBillingPrefs() {
		return getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
	}
	
	public final boolean hasPurchased(String sku) {
		// A missing key counts as not purchased.
		return getBillingPrefs().getBoolean(sku, false);
	}
	
	public void recordHighscore() {
		SimpleDateFormat dateformat = new SimpleDateFormat("mm:ss");
		highscore = scores.getHighscore();
		// ">=" means a tie also overwrites the stored entry. Example: a stored best of 512 at
		// 03:10 and a new 512 at 02:40 leave 512 with 02:40. The store is read again after saving
		// so the cached field matches it.
		if (score >= highscore.score) {
			Highscore newHighscore = new Highscore();
			newHighscore.score = score;
			newHighscore.details = new String[1];
			newHighscore.details[0] = dateformat.format(elapsedTime.getTime());
			scores.saveHighscore(newHighscore);
			highscore = scores.getHighscore();
		}
	}

	public void shareScreenshot() {
		Share share = new Share();
		int savedState = state;
		// Renders a full-screen copy of the scene into an off-screen bitmap; `state` is switched
		// to STATE_PLAYING only around the onDraw call so the image shows the board without any
		// overlay, then restored.
		shareBitmap = Bitmap.createBitmap(getScreenWidth(), getScreenHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(shareBitmap);
		state = STATE_PLAYING;
		onDraw(canvas);
		state = savedState;
		share.shareImage(this, shareBitmap);
	}
	
	@Override
	public synchronized void onBackPressed() {
		// Back closes any overlay back to play, starts a new game from the game-over screen, and
		// leaves the activity through exit() only from active play.
		if (state == STATE_PLAYING) {
			exit();
		} else if (state == STATE_RESTART_CONFIRM) {
			state = STATE_PLAYING;
		} else if (state == STATE_HELP) {
			state = STATE_PLAYING;
		} else if (state == STATE_MENU) {
			state = STATE_PLAYING;
		} else if (state == STATE_GAME_OVER) {
			resetGame();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// All three info boxes are 70dp squares placed 10dp below the board: the score box lines
		// up with the board's left edge, the time box with its right edge, and the best box sits
		// centred on the screen.
		float padding = dpToPx(4);
		float boxWidth = dpToPx(70);
		float boxHeight = boxWidth;
		float bestBoxWidth = dpToPx(70);
		float scoreLeft = board.width + boardLeft - boxWidth;
		float scoreTop = getScreenHeight() * 0.25f + board.height + dpToPx(10);
		Rect bounds = new Rect();
		
		//draw background
		canvas.drawRect(0, 0, getScreenWidth(), getScreenHeight(), backgroundPaint);
		
		//draw title
		canvas.drawText(getResources().getString(R.string.Title), getScreenWidth() / 2 - titlePaint.measureText(getResources().getString(R.string.Title)) / 2, getScreenHeight() * 0.15f, titlePaint);
		
		// `bounds` is reused for every measurement; here it takes the title's height so the
		// subtitle is placed half that height plus padding below the title baseline.
		titlePaint.getTextBounds(getResources().getString(R.string.Title), 0, getResources().getString(R.string.Title).length(), bounds);
		canvas.drawText(getResources().getString(R.string.Subtitle), getScreenWidth() / 2 - subtitlePaint.measureText(getResources().getString(R.string.Subtitle)) / 2, getScreenHeight() * 0.15f + bounds.height() / 2 + padding, subtitlePaint);
		
		//draw board
		board.draw(canvas, boardLeft, boardTop);
		
		//draw score box
		canvas.drawRoundRect(new RectF(boardLeft, scoreTop, boardLeft + boxWidth, scoreTop + boxHeight), dpToPx(5), dpToPx(5), boxPaint);
		
		subtitlePaint.getTextBounds(getResources().getString(R.string.Score), 0, getResources().getString(R.string.Score).length(), bounds);
		canvas.drawText(getResources().getString(R.string.Score), boardLeft + boxWidth / 2 - bounds.width() / 2, scoreTop + bounds.height() + padding, subtitlePaint);
		
		// Each value is centred in its box by subtracting half its measured width from the box
		// centre, with the baseline set half the text height below the box middle.
		valuePaint.getTextBounds(score + "", 0, (score + "").length(), bounds);
		canvas.drawText(score + "", boardLeft + boxWidth / 2 - bounds.width() / 2, scoreTop + boxHeight / 2 + bounds.height() / 2, valuePaint);
		
		//draw time box
		canvas.drawRoundRect(new RectF(scoreLeft, scoreTop, scoreLeft + boxWidth, scoreTop + boxHeight), dpToPx(5), dpToPx(5), boxPaint);
		
		subtitlePaint.getTextBounds(getResources().getString(R.string.Time), 0, getResources().getString(R.string.Time).length(), bounds);
		canvas.drawText(getResources().getString(R.string.Time), scoreLeft + boxWidth / 2 - bounds.width() / 2, scoreTop + bounds.height() + padding, subtitlePaint);
		
		SimpleDateFormat dateformat = new SimpleDateFormat("mm:ss");
		String time = dateformat.format(elapsedTime.getTime());
		valuePaint.getTextBounds(time + "", 0, (time + "").length(), bounds);
		canvas.drawText(time + "", scoreLeft + boxWidth / 2 - bounds.width() / 2, scoreTop + boxHeight / 2 + bounds.height() / 2, valuePaint);
		
		//best score
		canvas.drawRoundRect(new RectF(getScreenWidth() / 2 - bestBoxWidth / 2, scoreTop, getScreenWidth() / 2 + bestBoxWidth / 2, scoreTop + boxHeight), dpToPx(5), dpToPx(5), boxPaint);
		
		subtitlePaint.getTextBounds(getResources().getString(R.string.Best), 0, getResources().getString(R.string.Best). length(), bounds);
		canvas.drawText(getResources().getString(R.string.Best), getScreenWidth() / 2 - bounds.width() / 2, scoreTop + bounds.height() + padding, subtitlePaint);
		
		valuePaint.getTextBounds(highscore.score + "", 0, (highscore.score + "").length(), bounds);
		// The best score sits at 40% of the box height, and its recorded time is drawn below it at
		// twice the text height.
		canvas.drawText(highscore.score + "", getScreenWidth() / 2 - bounds.width() / 2, scoreTop + 0.4f * boxHeight + bounds.height() / 2, valuePaint);
		
		// Relies on details[0] being present; onCreate tries to record an entry when the stored
		// one has no details.
		valuePaint.getTextBounds(highscore.details[0], 0, highscore.details[0].length(), bounds);
		canvas.drawText(highscore.details[0], getScreenWidth() / 2 - bounds.width() / 2, scoreTop + 0.4f * boxHeight + bounds.height() * 2, valuePaint);
		
		//draw board elements
		restartButton.draw(canvas);
		menuButton.draw(canvas);
		
		// Overlays come after the full scene, so the translucent overlayPaint dims the board
		// behind the overlay's title and buttons.
		if (state == STATE_MENU) {
			canvas.drawRect(0, 0, getScreenWidth(), getScreenHeight(), overlayPaint);
			
			canvas.drawText(getResources().getString(R.string.Menu), getScreenWidth() / 2 - titlePaint.measureText(getResources().getString(R.string.Menu)) / 2, getScreenHeight() * 0.35f, titlePaint);
			
			rateButton.draw(canvas);
			howToPlayButton.draw(canvas);
			shareButton.draw(canvas);
			exitButton.draw(canvas);
		} else if (state == STATE_RESTART_CONFIRM) {
			canvas.drawRect(0, 0, getScreenWidth(), getScreenHeight(), overlayPaint);
			
			canvas.drawText(getResources().getString(R.string.Restart_question), getScreenWidth() / 2 - titlePaint.measureText(getResources().getString(R.string.Restart_question)) / 2, getScreenHeight() * 0.35f, titlePaint);
			
			noButton.draw(canvas);
			yesButton.draw(canvas);
		} else if (state == STATE_GAME_OVER) {
			canvas.drawRect(0, 0, getScreenWidth(), getScreenHeight(), overlayPaint);
			
			if(won) {
				canvas.drawText(getResources().getString(R.string.Win), getScreenWidth() / 2 - titlePaint.measureText(getResources().getString(R.string.Win)) / 2, getScreenHeight() * 0.35f, titlePaint);
			}else{
				canvas.drawText(getResources().getString(R.string.game_over), getScreenWidth() / 2 - titlePaint.measureText(getResources().getString(R.string.game_over)) / 2, getScreenHeight() * 0.35f, titlePaint);
			}
			
			restartGameOverButton.draw(canvas);
			shareGameOverButton.draw(canvas);
		} else if (state == STATE_HELP) {
			canvas.drawRect(0, 0, getScreenWidth(), getScreenHeight(), overlayPaint);
			
			canvas.drawText(getResources().getString(R.string.How_To_Play), getScreenWidth() / 2 - titlePaint.measureText(getResources().getString(R.string.How_To_Play)) / 2, getScreenHeight() * 0.35f, titlePaint);
			
			TextPaint txtPaint = new TextPaint(valuePaint);
			// The help text wraps to the board width with 1.3 line spacing; the canvas is
			// translated to its start point and then translated back by the same amounts so
			// super.onDraw draws in untranslated coordinates.
			StaticLayout txt = new StaticLayout(getResources().getString(R.string.help), txtPaint, (int) board.width, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
			canvas.translate(boardLeft, getScreenHeight() * 0.45f);
			txt.draw(canvas);
			canvas.translate(-boardLeft, -(getScreenHeight() * 0.45f));
		}
		
		// Called last, so whatever the base class draws lands on top of this scene and its
		// overlays.
		super.onDraw(canvas);
	}
	
	@Override
	public void onLoad() {
		super.onLoad();
		
		// Both fonts load from the app's assets and are shared by the paints and every TextButton
		// below.
		Typeface robotoMedium = Typeface.createFromAsset(getAssets(), "ROBOTO-MEDIUM.TTF");
		Typeface robotoBold = Typeface.createFromAsset(getAssets(), "ROBOTO-BOLD.TTF");
		
		//title text paint
		titlePaint.setTextSize(dpToPx(50));
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(getResources().getColor(R.color.black));
		titlePaint.setTypeface(robotoBold);
		//title subtext
		subtitlePaint.setTextSize(dpToPx(15));
		subtitlePaint.setAntiAlias(true);
		subtitlePaint.setColor(getResources().getColor(R.color.black));
		subtitlePaint.setTypeface(robotoMedium);
		//value text paint
		valuePaint.setTextSize(dpToPx(20));
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(getResources().getColor(R.color.black));
		valuePaint.setTypeface(robotoMedium);
		//background
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(getResources().getColor(R.color.background_color));
		//normal block
		boxPaint = new Paint();
		boxPaint.setColor(getResources().getColor(R.color.brown));
		boxPaint.setAntiAlias(true);
		//overlay
		overlayPaint = new Paint();
		overlayPaint.setColor(getResources().getColor(R.color.trans_white_background));
		overlayPaint.setAntiAlias(true);
		setMode(1);
		
		//initialize board dimensions
		float boardWidth = getScreenWidth() * 0.75f;
		boardLeft = (getScreenWidth() - boardWidth) / 2;
		boardTop = getScreenHeight() * 0.25f;
		board = new Board(getResources().getInteger(R.integer.Board_width), getResources().getInteger(R.integer.Board_width), this, boardWidth, boardWidth);

		restartButton = new TextButton(getResources().getString(R.string.Restart), 15, robotoMedium, getResources().getColor(R.color.red), boardLeft, boardTop, this, false);
		// Restart and Menu sit 5dp above the board; a button's size is known only after
		// construction, so the y and right-aligned x are set afterwards.
		restartButton.y = boardTop - restartButton.getHeight() - dpToPx(5);
		menuButton = new TextButton(getResources().getString(R.string.Menu), 15, robotoMedium, getResources().getColor(R.color.red), boardLeft, boardTop, this, false);
		menuButton.y = boardTop - menuButton.getHeight() - dpToPx(5);
		menuButton.x = boardLeft + boardWidth - menuButton.getWidth();
		
		
		// Yes is placed 20dp left of the screen centre (by its own width) and No starts 20dp right
		// of it, both at half height.
		yesButton = new TextButton(getResources().getString(R.string.Yes), 25, robotoMedium, getResources().getColor(R.color.black), boardLeft, boardTop, this, false);
		yesButton.y = getScreenHeight() / 2;
		yesButton.x = getScreenWidth() / 2 - yesButton.getWidth() - dpToPx(20);
		noButton = new TextButton(getResources().getString(R.string.No), 25, robotoMedium, getResources().getColor(R.color.black), getScreenWidth() / 2 + dpToPx(20), getScreenHeight() / 2, this, false);
		
		// Menu entries are stacked from 40% of the height downward with 20dp gaps, each centred
		// horizontally once its width is measured.
		rateButton = new TextButton(getResources().getString(R.string.rate), 25, robotoMedium, getResources().getColor(R.color.black), 0, getScreenHeight() * 0.4f, this, false);
		rateButton.x = getScreenWidth() / 2 - rateButton.getWidth() / 2;
		howToPlayButton = new TextButton(getResources().getString(R.string.How_To_Play), 25, robotoMedium, getResources().getColor(R.color.black), 0, rateButton.y + rateButton.getHeight() + dpToPx(20), this, false);
		howToPlayButton.x = getScreenWidth() / 2 - howToPlayButton.getWidth() / 2;
		shareButton = new TextButton(getResources().getString(R.string.txtShare), 25, robotoMedium, getResources().getColor(R.color.black), 0, howToPlayButton.y + howToPlayButton.getHeight() + dpToPx(20), this, false);
		shareButton.x = getScreenWidth() / 2 - shareButton.getWidth() / 2;
		exitButton = new TextButton(getResources().getString(R.string.exit), 25, robotoMedium, getResources().getColor(R.color.black), 0, shareButton.y + shareButton.getHeight() + dpToPx(20), this, false);
		exitButton.x = getScreenWidth() / 2 - exitButton.getWidth() / 2;
		
		// Share sits at half height and Restart below it, both centred the same way.
		shareGameOverButton = new TextButton(getResources().getString(R.string.txtShare), 25, robotoMedium, getResources().getColor(R.color.black), 0, getScreenHeight() * 0.5f, this, false);
		shareGameOverButton.x = getScreenWidth() / 2 - shareGameOverButton.getWidth() / 2;
		restartGameOverButton = new TextButton(getResources().getString(R.string.Restart_gameover), 25, robotoMedium, getResources().getColor(R.color.black), 0, shareGameOverButton.y + shareGameOverButton.getHeight() + dpToPx(20), this, false);
		restartGameOverButton.x = getScreenWidth() / 2 - restartGameOverButton.getWidth() / 2;
		// Must come after the board is built, because resetGame calls board.reset().
		resetGame();
	}
	
	@Override
	public synchronized void onUpdate() {
		super.onUpdate();
		// The clock and score only advance during play, so any overlay freezes them.
		if (state == STATE_PLAYING) {
			score = board.getScore();
			// increase elapsed timer
			if (SystemClock.elapsedRealtime() - lastTickTime > 1000) {
				lastTickTime = SystemClock.elapsedRealtime();
				elapsedTime.add(Calendar.SECOND, 1);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// force portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		
		// if ads are enabled, initialise the ad display
		if (!(hasPurchased(Config.REMOVE_ADS_SKU) || hasPurchased(Config.PREMIUM_SKU))) {
			adUnitId = getResources().getString(R.string.admob_banner_ad_unit1);
			initBannerAd();
		}
		
		elapsedTime.set(0, 0, 0, 0, 0, 0);
		highscore = scores.getHighscore();
		// With no stored details, recordHighscore runs with score 0 and a 00:00 clock; it writes
		// an entry only if 0 is at least the stored score, which gives onDraw a details[0] to
		// show.
		if (highscore.details == null) {
			recordHighscore();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public synchronized void onTouchDown(PointF point) {}
	
	@Override
	public void onSwipeDown() {
		// Swipes are ignored outside play, so an open overlay blocks moves.
		if (state == STATE_PLAYING) {
			// A true result from move ends the game as a win. The full-board check runs only
			// when it did not, so a finished game goes through onGameOver once.
			if (board.move(3)) {
				won = true;
				onGameOver();
			}
			else if (!board.hasEmptyCells() && !board.canMerge()) {
				onGameOver();
			}
		}
	}
	
	@Override
	public void onSwipeLeft() {
		if (state == STATE_PLAYING) {
			// Board direction codes used by the four handlers: 0 left, 1 up, 2 right, 3 down.
			if (board.move(0)) {
				won = true;
				onGameOver();
			}
			else if (!board.hasEmptyCells() && !board.canMerge()) {
				onGameOver();
			}
		}
	}
	
	@Override
	public void onSwipeUp() {
		if (state == STATE_PLAYING) {
			if (board.move(1)) {
				won = true;
				onGameOver();
			}
			else if (!board.hasEmptyCells() && !board.canMerge()) {
				onGameOver();
			}
		}
	}
	
	@Override
	public void onSwipeRight() {
		if (state == STATE_PLAYING) {
			if (board.move(2)) {
				won = true;
				onGameOver();
			}
			else if (!board.hasEmptyCells() && !board.canMerge()) {
				onGameOver();
			}
		}
	}
	
	@Override
	public synchronized void onPointerEvent(float x, float y, MotionEvent event) {
		// Each branch follows the same pattern: ACTION_DOWN highlights the buttons under the
		// finger, and ACTION_UP clears every highlight and then acts on the button under the
		// release point. A press that starts on one button and ends on another therefore triggers
		// the second.
		if (state == STATE_MENU) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (rateButton.contains(event)) {
					rateButton.highlight(getResources().getColor(R.color.red));
				}
				if (howToPlayButton.contains(event)) {
					howToPlayButton.highlight(getResources().getColor(R.color.red));
				}
				if (shareButton.contains(event)) {
					shareButton.highlight(getResources().getColor(R.color.red));
				}
				if (exitButton.contains(event)) {
					exitButton.highlight(getResources().getColor(R.color.red));
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				rateButton.resetColor();
				howToPlayButton.resetColor();
				shareButton.resetColor();
				exitButton.resetColor();
				
				// Sharing from the menu runs shareScreenshot, which draws the play scene without
				// the menu overlay.
				if (rateButton.contains(event)) {
					openMarketPage();
				}
				if (howToPlayButton.contains(event)) {
					state = STATE_HELP;
				}
				if (shareButton.contains(event)) {
					shareScreenshot();
				}
				if (exitButton.contains(event)) {
					exit();
				}
			}
		} else if (state == STATE_RESTART_CONFIRM) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (noButton.contains(event)) {
					noButton.highlight(getResources().getColor(R.color.red));
				}
				if (yesButton.contains(event)) {
					yesButton.highlight(getResources().getColor(R.color.red));
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				noButton.resetColor();
				yesButton.resetColor();
				
				if (noButton.contains(event)) {
					state = STATE_PLAYING;
				}
				if (yesButton.contains(event)) {
					// resetGame itself returns `state` to STATE_PLAYING.
					resetGame();
				}
			}
		} else if (state == STATE_GAME_OVER) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if(restartGameOverButton.contains(event)) {
					restartGameOverButton.highlight(getResources().getColor(R.color.red));
				}
				if (shareGameOverButton.contains(event)) {
					shareGameOverButton.highlight(getResources().getColor(R.color.red));
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				shareGameOverButton.resetColor();
				restartGameOverButton.resetColor();
				
				if (shareGameOverButton.contains(event)) {
					shareScreenshot();
				}
				if (restartGameOverButton.contains(event)) {
					// Same effect as the back key on this screen.
					resetGame();
				}
			}
		} else if (state == STATE_PLAYING) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (menuButton.contains(event)) {
					// During play the highlight colour is black, since these buttons are drawn in
					// red; the overlay buttons are drawn in black and highlight in red.
					menuButton.highlight(getResources().getColor(R.color.black));
				}
				if (restartButton.contains(event)) {
					restartButton.highlight(getResources().getColor(R.color.black));
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				menuButton.resetColor();
				restartButton.resetColor();
				
				if (menuButton.contains(event)) {
					// Only the state changes here; onDraw shows the new overlay on its next call,
					// and the swipe handlers stop acting.
					state = STATE_MENU;
				}
				if (restartButton.contains(event)) {
					state = STATE_RESTART_CONFIRM;
				}
			}
		}
	}
}
