/*
 * Runs one screen of a tile-sliding game as a small state machine over the five STATE_ values held
 * in state. The swipe callbacks pass a direction code to the GameBoard only while playing, and end
 * the game on a winning move or when no empty cell and no possible merge remain. While playing,
 * update copies the board's score and advances a Calendar used as a stopwatch. draw paints the
 * board and the score, time and best boxes, then the overlay chosen by state; onTouch and
 * onBackKey move between states through the Button2 controls. The board and every button exist
 * only after setup, which ends by calling restartGame; gameOver and saveHighscore keep the best
 * score in SingleScore.
 */
package com.allevia.puzzle.twofourzeroeight;

import android.content.ActivityNotFoundException;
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

import com.allevia.puzzle.Config;
import com.allevia.puzzle.R;
import com.allevia.puzzle.nudge.Screen;
import com.allevia.puzzle.nudge.Share;
import com.allevia.puzzle.nudge.SingleScore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import ui.Button2;
import game.GameBoard;

public class MainGame extends Screen
{

    // Paints
    public Paint						titlePaint		= new Paint();
    public Paint						labelPaint		= new Paint();
    public Paint						backgroundPaint	= new Paint();
    public Paint						boxPaint		= new Paint();
    public Paint						valuePaint		= new Paint();
    /**
     * overlayPaint fills the whole screen beneath every non-playing overlay, so the board stays
     * faintly visible behind menus; setup replaces both boxPaint and overlayPaint with new Paint
     * objects.
     */
    public Paint						overlayPaint	= new Paint();

    // Buttons
    public Button2						menuButton;
    /**
     * menuButton and restartButton sit above the board during play; yes and no serve the restart
     * confirmation; rate, how-to-play, share and exit form the menu column; the two GameOver
     * buttons serve the end screen.
     */
    public Button2						restartButton;
    public Button2						howToPlayButton;
    public Button2						exitButton;
    public Button2						noButton;
    public Button2						yesButton;
    public Button2						restartGameOverButton;
    public Button2						shareGameOverButton;
    public Button2						shareButton;
    public Button2						rateButton;

    // Board and box positioning
    public GameBoard					board;
    /**
     * Top-left corner of the board in screen pixels, set once in setup and reused by draw and the
     * button layout.
     */
    public float						boardX;
    public float						boardY;

    // Scores and the rest

    public SingleScore					scores;

    /**
     * Holds one of the five STATE_ constants below; the constructor starts it at STATE_PLAYING,
     * and draw, onTouch, onBackKey and the swipes all branch on it.
     */
    public int							state;
    public final int					STATE_PLAYING			= 1;
    public final int					STATE_MENU				= 2;
    public final int					STATE_GAME_OVER			= 3;
    public final int					STATE_RESTART_CONFIRM	= 4;
    public final int					STATE_HELP				= 5;

    /**
     * Set only when a move reports a win and cleared by restartGame; draw uses it to choose the
     * win title over the game over title.
     */
    public boolean						won						= false;

    /**
     * Mirrors the board's score: update refreshes it each frame while playing, gameOver refreshes
     * it once more, and restartGame zeroes it.
     */
    public int							score					= 0;
    /**
     * Counts game overs since the counter last wrapped; gameOver resets it against the
     * ad_shows_every_X_gameovers integer.
     */
    public int							gamesSinceAd			= 0;
    /**
     * Cached best entry from SingleScore; draw reads both its score and details[0], so details
     * must hold at least one string before the first frame.
     */
    public SingleScore.Highscore		bestScore;

    /**
     * Elapsed-realtime millisecond stamp of the last stopwatch tick; it starts at 0, so the first
     * update while playing adds a second at once.
     */
    public long							lastTickTime;
    /**
     * Used as a stopwatch rather than a date: restartGame zeroes it, update adds seconds, and draw
     * and saveHighscore format it as mm:ss.
     */
    public Calendar						timer					= Calendar.getInstance();

    /**
     * Holds the most recent share image; shareScore creates a new full-screen bitmap on every
     * call.
     */
    public Bitmap						screenshot;


    /**
     * Only the score store is created here; the board, paints and buttons wait for setup, which
     * needs screen sizes and resources.
     */
    public MainGame( )
    {
        super( );
        state = STATE_PLAYING;

        scores = new SingleScore( this );
    }


    // Overridden methods

    @Override
    public void onSwipeLeft( )
    {

        if ( state == STATE_PLAYING )
        {
            // A true result from move ends the game as a win; the full-board check runs only
            // when it did not, so a finished game is counted once.
            if ( board.move( 3 ) )
            {
                // the game is officially over!
                won = true;
                gameOver( );
            }

            else if ( ! board.hasEmptyCells( ) && ! board.canMerge( ) )
            {
                gameOver( );
            }

        }

    }


    @Override
    public void onSwipeUp( )
    {
        if ( state == STATE_PLAYING )
        {
            // Direction codes passed to move are 0 up, 1 right, 2 down and 3 left; each swipe
            // follows the same win-then-stuck check as onSwipeLeft.
            if ( board.move( 0 ) )
            {
                // the game is officially over!
                won = true;
                gameOver( );
            }
            else if ( ! board.hasEmptyCells( ) && ! board.canMerge( ) )
            {
                gameOver( );
            }

        }
    }


    @Override
    public void onSwipeRight( )
    {
        if ( state == STATE_PLAYING )
        {
            if ( board.move( 1 ) )
            {
                // the game is officially over!
                won = true;
                gameOver( );
            }
            else if ( ! board.hasEmptyCells( ) && ! board.canMerge( ) )
            {
                gameOver( );
            }

        }
    }


    @Override
    public void onSwipeDown( )
    {
        if ( state == STATE_PLAYING )
        {
            if ( board.move( 2 ) )
            {
                // the game is officially over!
                won = true;
                gameOver( );
            }
            else if ( ! board.hasEmptyCells( ) && ! board.canMerge( ) )
            {
                gameOver( );
            }

        }
    }


    @Override
    public synchronized void update( )
    {
        super.update( );

        if ( state == STATE_PLAYING )
        {
            // The score is copied every frame while playing so draw always shows the board's
            // latest points.
            score = board.getScore( );
            // Adds at most one second per frame, and only once more than 1000 ms have passed, so
            // the clock runs only in STATE_PLAYING and stops under every overlay. For example,
            // frames at 1000 and 1500 ms after a tick add nothing, and a frame at 2001 ms adds one
            // second and restamps.
            if ( SystemClock.elapsedRealtime( ) - lastTickTime > 1000 )
            {
                lastTickTime = SystemClock.elapsedRealtime( );
                timer.add( Calendar.SECOND, 1 );

            }
        }

    }


    /**
     * Takes the board's final score (the last swipe's points included) and stores it first, then
     * counts this game toward the next ad, then switches to the game over screen.
     */
    public synchronized void gameOver( )
    {
        score = board.getScore( );
        saveHighscore( );

        // The counter wraps before it is incremented, so it cycles 1 to X. With X = 3, successive
        // game overs give 1, 2, 3, then 3 >= 3 resets it to 0 and the increment makes it 1 again.
        if ( gamesSinceAd >= getResources( ).getInteger( R.integer.ad_shows_every_X_gameovers ) )
        {
            gamesSinceAd = 0;
        }
        gamesSinceAd++;

        state = STATE_GAME_OVER;
    }


    /**
     * Opens the app's page in the market, or shows a message if no market is available
     */
    public void rateApp( )
    {
        // Builds a market details link from this app's package name, so the page matches whatever
        // package the app is installed under.
        Uri uri = Uri.parse( "market://details?id=" + getPackageName( ) );
        Intent goToMarket = new Intent( Intent.ACTION_VIEW, uri );
        try
        {
            startActivity( goToMarket );
        }
        catch ( ActivityNotFoundException error )
        {
            // Reached when no installed activity handles the market scheme; the player gets a long
            // toast instead of a crash.
            Toast.makeText( this, getResources( ).getString( R.string.unable_to_reach_market ), Toast.LENGTH_LONG ).show( );
        }
    }


    public void restartGame( )
    {

        // Ads only when no purchase removed them
        if ( ! getBillingFlag( Config.REMOVE_ADS_KEY ) && ! getBillingFlag( Config.PREMIUM_KEY ) )
        {
            // Restarts use the second banner unit, while onCreate loads the first.
            bannerAdUnitId = getResources( ).getString( R.string.admob_banner_ad_unit2 );
            reloadBannerAd( );
        }

        // Resets the shown score, the offsets kept by Screen and the board, then returns to play
        // so swipes are accepted again.
        score = 0;
        offsetX = 0.0F;
        offsetY = 0.0F;
        board.reset( );
        state = STATE_PLAYING;

        // Zeroes every date and time field so the mm:ss display reads 00:00 at the start of each
        // game.
        timer.set( 0, 0, 0, 0, 0, 0 );

        won = false;
    }


    public final SharedPreferences getBillingPrefs( )
    {
        // All purchase flags live in the private "billing" preferences file of the application
        // context.
        return getApplicationContext( ).getSharedPreferences( "billing", MODE_PRIVATE );
    }


    public final boolean getBillingFlag( String flag )
    {
        // A flag that was never written reads as false, so ads show until a purchase stores true.
        return getBillingPrefs( ).getBoolean( flag, false );
    }


    public void saveHighscore( )
    {
        // Only minutes and seconds are formatted, so times roll over each hour: a game of 61
        // minutes is stored as 01:00.
        DateFormat formatter = new SimpleDateFormat( "mm:ss" );

        // Reloads the stored best rather than trusting the cached copy, so the comparison uses
        // what SingleScore actually holds.
        bestScore = scores.loadHighscore( );

        // Greater-or-equal means a tie also replaces the stored entry, writing the newer game's
        // time.
        if ( score >= bestScore.score )
        {
            SingleScore.Highscore highAchieved = new SingleScore.Highscore( );
            highAchieved.score = score;
            highAchieved.details = new String[ 1 ];
            highAchieved.details[ 0 ] = formatter.format( timer.getTime( ) );

            scores.saveHighscore( highAchieved );

            // Reloads after saving so bestScore reflects exactly what the store kept.
            bestScore = scores.loadHighscore( );
        }
    }


    public void shareScore( )
    {
        Share share = new Share( );

        // The bitmap matches the full screen size and uses 32-bit ARGB so the captured frame keeps
        // the paints' colors.
        screenshot = Bitmap.createBitmap( getScreenWidth( ), getScreenHeight( ), Bitmap.Config.ARGB_8888 );

        Canvas screenshotCanvas = new Canvas( );

        screenshotCanvas.setBitmap( screenshot );

        // Draw the plain game screen, without any overlay, into the bitmap
        int currentState = state;
        state = STATE_PLAYING;
        draw( screenshotCanvas );

        // Restores the real state right after drawing, so the menu or game over screen comes back
        // unchanged once the share starts.
        state = currentState;

        share.shareScreenshot( this, screenshot );
    }


    /**
     * Taking care of the activity's lifecycle
     */

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Portrait only
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        // Full screen without taskbar
        getWindow( ).setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        getWindow( ).getDecorView( ).setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );

        // Skips the banner entirely when either the remove-ads or the premium flag is set.
        if ( ! getBillingFlag( Config.REMOVE_ADS_KEY ) && ! getBillingFlag( Config.PREMIUM_KEY ) )
        {
            bannerAdUnitId = getResources( ).getString( R.string.admob_banner_ad_unit1 );

            loadBannerAd( );
        }

        // Zeroed here as well, so saveHighscore below formats a 00:00 time if it runs before any
        // game starts.
        timer.set( 0, 0, 0, 0, 0, 0 );

        bestScore = scores.loadHighscore( );
        // An entry without details would make draw fail on details[0]; saveHighscore runs with
        // score still 0, which writes a 00:00 entry whenever the stored score is 0 or less.
        if ( bestScore.details == null )
        {
            saveHighscore( );
        }
    }


    @Override
    public void onDestroy( )
    {
        super.onDestroy( );
    }


    @Override
    public void onResume( )
    {
        super.onResume( );
    }


    @Override
    public void onPause( )
    {
        super.onPause( );
    }


    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
    }


    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        super.onActivityResult( requestCode, resultCode, intent );
    }


    @Override
    public void setup( )
    {
        super.setup( );

        // Both typefaces load from bundled assets; the bold one is used only for titles and the
        // medium one for labels, values and every button.
        Typeface mediumBoldFont = Typeface.createFromAsset( getAssets( ), "ROBOTO-MEDIUM.TTF" );
        Typeface boldFont = Typeface.createFromAsset( getAssets( ), "ROBOTO-BOLD.TTF" );
        titlePaint.setTextSize( dpToPx( 50 ) );
        titlePaint.setAntiAlias( true );
        titlePaint.setColor( getResources( ).getColor( R.color.black ) );
        titlePaint.setTypeface( boldFont );

        labelPaint.setTextSize( dpToPx( 15 ) );
        labelPaint.setAntiAlias( true );
        labelPaint.setColor( getResources( ).getColor( R.color.black ) );
        labelPaint.setTypeface( mediumBoldFont );

        valuePaint.setTextSize( dpToPx( 20 ) );
        valuePaint.setAntiAlias( true );
        valuePaint.setColor( getResources( ).getColor( R.color.black ) );
        valuePaint.setTypeface( mediumBoldFont );

        backgroundPaint.setAntiAlias( true );
        backgroundPaint.setColor( getResources( ).getColor( R.color.background_color ) );

        boxPaint = new Paint( );
        boxPaint.setColor( getResources( ).getColor( R.color.brown ) );
        boxPaint.setAntiAlias( true );

        overlayPaint = new Paint( );
        overlayPaint.setColor( getResources( ).getColor( R.color.trans_white_background ) );
        overlayPaint.setAntiAlias( true );

        setFrameMode( 1 );

        // The board is a square three quarters of the screen width, centered horizontally, with
        // its top a quarter of the way down. On a 1080 by 1920 screen: size 810, boardX 135,
        // boardY 480.
        float size = getScreenWidth( ) * 0.75f;
        boardX = (getScreenWidth( ) - size) / 2;
        boardY = getScreenHeight( ) * 0.25f;

        // Board_width is passed for both dimensions, so the grid has as many rows as columns.
        board = new GameBoard( getResources( ).getInteger( R.integer.Board_width ), getResources( ).getInteger( R.integer.Board_width ), this, size, size );

        restartButton = new Button2( getResources( ).getString( R.string.Restart ), 15, mediumBoldFont, getResources( ).getColor( R.color.red ), boardX, boardY, this,
                false );
        // Placed with its bottom 5 dp above the board's top edge, aligned with the board's left
        // edge.
        restartButton.y = boardY - restartButton.getHeight( ) - dpToPx( 5 );

        menuButton = new Button2( getResources( ).getString( R.string.Menu ), 15, mediumBoldFont, getResources( ).getColor( R.color.red ), boardX, boardY, this, false );
        menuButton.y = boardY - menuButton.getHeight( ) - dpToPx( 5 );
        // Right-aligned with the board's right edge, on the same row as restartButton.
        menuButton.x = boardX + size - menuButton.getWidth( );

        yesButton = new Button2( getResources( ).getString( R.string.Yes ), 25, mediumBoldFont, getResources( ).getColor( R.color.black ), boardX, boardY, this, false );
        yesButton.y = getScreenHeight( ) / 2;
        // Yes ends 20 dp left of the screen center and No starts 20 dp right of it, both with
        // their top at mid-height.
        yesButton.x = getScreenWidth( ) / 2 - yesButton.getWidth( ) - dpToPx( 20 );

        noButton = new Button2( getResources( ).getString( R.string.No ), 25, mediumBoldFont, getResources( ).getColor( R.color.black ), getScreenWidth( ) / 2 + dpToPx( 20 ),
                getScreenHeight( ) / 2, this, false );

        // The menu column starts at 40% of screen height; each following button sits 20 dp below
        // the previous one's bottom, and each is centered by subtracting half its width from the
        // screen's midpoint.
        rateButton = new Button2( getResources( ).getString( R.string.rate ), 25, mediumBoldFont, getResources( ).getColor( R.color.black ), 0, getScreenHeight( ) * 0.4f, this, false );
        rateButton.x = getScreenWidth( ) / 2 - rateButton.getWidth( ) / 2;

        howToPlayButton = new Button2( getResources( ).getString( R.string.How_To_Play ), 25, mediumBoldFont, getResources( ).getColor( R.color.black ), 0, rateButton.y +
                rateButton.getHeight( ) + dpToPx( 20 ), this, false );
        howToPlayButton.x = getScreenWidth( ) / 2 - howToPlayButton.getWidth( ) / 2;

        shareButton = new Button2( getResources( ).getString( R.string.txtShare ), 25, mediumBoldFont, getResources( ).getColor( R.color.black ), 0, howToPlayButton.y +
                howToPlayButton.getHeight( ) + dpToPx( 20 ), this, false );
        shareButton.x = getScreenWidth( ) / 2 - shareButton.getWidth( ) / 2;

        exitButton = new Button2( getResources( ).getString( R.string.exit ), 25, mediumBoldFont, getResources( ).getColor( R.color.black ), 0, shareButton.y +
                shareButton.getHeight( ) + dpToPx( 20 ), this, false );
        exitButton.x = getScreenWidth( ) / 2 - exitButton.getWidth( ) / 2;

        // The game over column starts lower, at half the screen height, with the same 20 dp
        // spacing and centering.
        shareGameOverButton = new Button2( getResources( ).getString( R.string.txtShare ), 25, mediumBoldFont, getResources( ).getColor( R.color.black ), 0, getScreenHeight( ) * 0.5f,
                this, false );
        shareGameOverButton.x = getScreenWidth( ) / 2 - shareGameOverButton.getWidth( ) / 2;

        restartGameOverButton = new Button2( getResources( ).getString( R.string.Restart_gameover ), 25, mediumBoldFont, getResources( ).getColor( R.color.black ), 0,
                shareGameOverButton.y + shareGameOverButton.getHeight( ) + dpToPx( 20 ), this, false );
        restartGameOverButton.x = getScreenWidth( ) / 2 - restartGameOverButton.getWidth( ) / 2;

        // Finishes setup by starting a fresh game, which also zeroes the timer and loads the
        // second banner unit when ads apply.
        restartGame( );

    }


    @Override
    public synchronized void onBackKey( )
    {
        // Back leaves the activity only from play; from the confirm, help and menu overlays it
        // returns to play, and from game over it starts a new game.
        if ( state == STATE_PLAYING )
        {
            exitGame( );
        }
        else if ( state == STATE_RESTART_CONFIRM )
        {
            state = STATE_PLAYING;
        }
        else if ( state == STATE_HELP )
        {
            state = STATE_PLAYING;
        }
        else if ( state == STATE_MENU )
        {
            state = STATE_PLAYING;
        }
        else if ( state == STATE_GAME_OVER )
        {
            restartGame( );
        }

    }


    @Override
    public void draw( Canvas canvas )
    {
        float gap = dpToPx( 4 );
        float scoreBoxWidth = dpToPx( 70 );
        float timeBoxWidth = scoreBoxWidth;
        float bestBoxWidth = dpToPx( 70 );
        // Right-aligns the time box with the board's right edge.
        float timeBoxX = boardX + board.width - scoreBoxWidth;
        // Uses the same quarter-height top as boardY, so the row of boxes starts 10 dp below the
        // board's bottom edge.
        float topBoxY = getScreenHeight( ) * 0.25f + board.height + dpToPx( 10 );

        canvas.drawRect( 0, 0, getScreenWidth( ), getScreenHeight( ), backgroundPaint );

        // Centers the title by subtracting half its measured width from the screen's midpoint; its
        // baseline sits at 15% of the height.
        canvas.drawText( getResources( ).getString( R.string.Title ), getScreenWidth( ) / 2 - titlePaint.measureText( getResources( ).getString( R.string.Title ) ) / 2, getScreenHeight( ) * 0.15f,
                titlePaint );

        Rect bounds = new Rect( );
        titlePaint.getTextBounds( getResources( ).getString( R.string.Title ), 0, getResources( ).getString( R.string.Title ).length( ), bounds );
        // The subtitle baseline sits half the title's glyph height plus a 4 dp gap below the title
        // baseline.
        canvas.drawText( getResources( ).getString( R.string.Subtitle ),
                getScreenWidth( ) / 2 - labelPaint.measureText( getResources( ).getString( R.string.Subtitle ) ) / 2, getScreenHeight( ) * 0.15f + bounds.height( ) / 2 + gap, labelPaint );

        board.draw( canvas, boardX, boardY );

        canvas.drawRoundRect( new RectF( boardX, topBoxY, boardX + scoreBoxWidth, topBoxY + scoreBoxWidth ), dpToPx( 5 ), dpToPx( 5 ), boxPaint );

        labelPaint.getTextBounds( getResources( ).getString( R.string.Score ), 0, getResources( ).getString( R.string.Score ).length( ), bounds );
        // Text inside each 70 dp box is centered with x = box center minus half the text bounds
        // width. For a label 40 px wide in a box starting at 135 px and 175 px wide, x = 135 +
        // 87.5 - 20 = 202.5.
        canvas.drawText( getResources( ).getString( R.string.Score ), boardX + scoreBoxWidth / 2 - bounds.width( ) / 2, topBoxY +
                bounds.height( ) + gap, labelPaint );

        valuePaint.getTextBounds( "" + score, 0, ("" + score).length( ), bounds );
        // The baseline at box center plus half the glyph height puts the number's vertical middle
        // near the box's middle.
        canvas.drawText( "" + score, boardX + scoreBoxWidth / 2 - bounds.width( ) / 2, topBoxY + scoreBoxWidth / 2 + bounds.height( ) / 2,
                valuePaint );

        canvas.drawRoundRect( new RectF( timeBoxX, topBoxY, timeBoxX + timeBoxWidth, topBoxY + scoreBoxWidth ), dpToPx( 5 ), dpToPx( 5 ), boxPaint );
        labelPaint.getTextBounds( getResources( ).getString( R.string.Time ), 0, getResources( ).getString( R.string.Time ).length( ), bounds );
        canvas.drawText( getResources( ).getString( R.string.Time ), timeBoxX + timeBoxWidth / 2 - bounds.width( ) / 2, topBoxY + bounds.height( ) + gap, labelPaint );

        // Shows only the minute and second fields of the stopwatch, matching the format stored
        // with the best score.
        String timerString = new SimpleDateFormat( "mm:ss" ).format( timer.getTime( ) );
        valuePaint.getTextBounds( "" + timerString, 0, ("" + timerString).length( ), bounds );
        canvas.drawText( "" + timerString, timeBoxX + timeBoxWidth / 2 - bounds.width( ) / 2, topBoxY + timeBoxWidth / 2 + bounds.height( ) / 2, valuePaint );

        // The best box is centered on the screen rather than on the board, which share the same
        // center because the board is centered horizontally.
        canvas.drawRoundRect( new RectF( getScreenWidth( ) / 2 - bestBoxWidth / 2, topBoxY, getScreenWidth( ) / 2 + bestBoxWidth / 2, topBoxY + scoreBoxWidth ), dpToPx( 5 ), dpToPx( 5 ), boxPaint );

        labelPaint.getTextBounds( getResources( ).getString( R.string.Best ), 0, getResources( ).getString( R.string.Best ).length( ), bounds );
        canvas.drawText( getResources( ).getString( R.string.Best ), getScreenWidth( ) / 2 - bounds.width( ) / 2, topBoxY + bounds.height( ) + gap, labelPaint );

        valuePaint.getTextBounds( "" + bestScore.score, 0, ("" + bestScore.score).length( ), bounds );
        // The best value sits at 40% of the box height, leaving room for its stored time below it.
        canvas.drawText( "" + bestScore.score, getScreenWidth( ) / 2 - bounds.width( ) / 2, topBoxY + scoreBoxWidth * 0.4f + bounds.height( ) / 2, valuePaint );

        valuePaint.getTextBounds( bestScore.details[ 0 ], 0, bestScore.details[ 0 ].length( ), bounds );
        // The stored time goes two glyph heights below that point, which requires details[0] to
        // exist.
        canvas.drawText( bestScore.details[ 0 ], getScreenWidth( ) / 2 - bounds.width( ) / 2, topBoxY + scoreBoxWidth * 0.4f + bounds.height( ) * 2, valuePaint );

        restartButton.draw( canvas );
        menuButton.draw( canvas );

        // Overlays are drawn after the base screen, so each one tints the board before adding its
        // title and buttons.
        if ( state == STATE_MENU )
        {
            canvas.drawRect( 0, 0, getScreenWidth( ), getScreenHeight( ), overlayPaint );

            canvas.drawText( getResources( ).getString( R.string.Menu ),
                    getScreenWidth( ) / 2 - titlePaint.measureText( getResources( ).getString( R.string.Menu ) ) / 2, getScreenHeight( ) * 0.35f, titlePaint );

            rateButton.draw( canvas );
            howToPlayButton.draw( canvas );
            shareButton.draw( canvas );
            exitButton.draw( canvas );
        }

        else if ( state == STATE_RESTART_CONFIRM )
        {
            canvas.drawRect( 0, 0, getScreenWidth( ), getScreenHeight( ), overlayPaint );

            canvas.drawText( getResources( ).getString( R.string.Restart_question ),
                    getScreenWidth( ) / 2 - titlePaint.measureText( getResources( ).getString( R.string.Restart_question ) ) / 2, getScreenHeight( ) * 0.35f, titlePaint );

            noButton.draw( canvas );
            yesButton.draw( canvas );
        }

        else if ( state == STATE_GAME_OVER )
        {
            canvas.drawRect( 0, 0, getScreenWidth( ), getScreenHeight( ), overlayPaint );
            if ( won )
            {
                canvas.drawText( getResources( ).getString( R.string.Win ), getScreenWidth( ) / 2 - titlePaint.measureText( getResources( ).getString( R.string.Win ) ) / 2, getScreenHeight( ) * 0.35f,
                        titlePaint );
            }
            else
            {
                canvas.drawText( getResources( ).getString( R.string.game_over ),
                        getScreenWidth( ) / 2 - titlePaint.measureText( getResources( ).getString( R.string.game_over ) ) / 2, getScreenHeight( ) * 0.35f, titlePaint );
            }
            restartGameOverButton.draw( canvas );
            shareGameOverButton.draw( canvas );

        }
        else if ( state == STATE_HELP )
        {
            canvas.drawRect( 0, 0, getScreenWidth( ), getScreenHeight( ), overlayPaint );
            canvas.drawText( getResources( ).getString( R.string.How_To_Play ),
                    getScreenWidth( ) / 2 - titlePaint.measureText( getResources( ).getString( R.string.How_To_Play ) ) / 2, getScreenHeight( ) * 0.35f, titlePaint );

            // StaticLayout wraps the help text to the board's width with 1.3 line spacing, using a
            // copy of valuePaint's text settings.
            StaticLayout text = new StaticLayout( getResources( ).getString( R.string.help ), new TextPaint( valuePaint ), (int) board.width, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0,
                    false );
            // A StaticLayout draws from the canvas origin, so the origin is moved to the board's
            // left edge at 45% height and moved back afterward, leaving super.draw an unshifted
            // canvas.
            canvas.translate( boardX, getScreenHeight( ) * 0.45f );
            text.draw( canvas );
            canvas.translate( -boardX, -(getScreenHeight( ) * 0.45f) );
        }

        // The base class draws last, on top of everything painted here.
        super.draw( canvas );
    }


    @Override
    public synchronized void onTouchPoint( PointF input )
    {

    }


    @Override
    public synchronized void onTouch( float x, float y, MotionEvent e )
    {
        // Each screen follows one pattern: ACTION_DOWN highlights whichever button is under the
        // finger, and ACTION_UP clears every highlight first, then acts only if the release is
        // still inside a button.
        if ( state == STATE_MENU )
        {
            if ( e.getAction( ) == MotionEvent.ACTION_DOWN )
            {
                if ( rateButton.contains( e ) )
                {
                    rateButton.setColor( getResources( ).getColor( R.color.red ) );
                }
                if ( howToPlayButton.contains( e ) )
                {
                    howToPlayButton.setColor( getResources( ).getColor( R.color.red ) );
                }
                if ( shareButton.contains( e ) )
                {
                    shareButton.setColor( getResources( ).getColor( R.color.red ) );
                }
                if ( exitButton.contains( e ) )
                {
                    exitButton.setColor( getResources( ).getColor( R.color.red ) );
                }
            }
            // Resetting all four before acting means a press that slides off its button and is
            // released elsewhere leaves no button stuck in red.
            if ( e.getAction( ) == MotionEvent.ACTION_UP )
            {
                rateButton.reset( );
                howToPlayButton.reset( );
                shareButton.reset( );
                exitButton.reset( );

                if ( rateButton.contains( e ) )
                {
                    rateApp( );
                }
                if ( howToPlayButton.contains( e ) )
                {
                    // Help has no touch branch of its own, so once in STATE_HELP only the back key
                    // returns to play.
                    state = STATE_HELP;
                }
                if ( shareButton.contains( e ) )
                {
                    // Called while this synchronized method holds the lock, so update and gameOver
                    // cannot run between the state swap and its restore inside shareScore.
                    shareScore( );
                }
                if ( exitButton.contains( e ) )
                {
                    exitGame( );
                }

            }

        }

        else if ( state == STATE_RESTART_CONFIRM )
        {
            if ( e.getAction( ) == MotionEvent.ACTION_DOWN )
            {
                if ( noButton.contains( e ) )
                {
                    noButton.setColor( getResources( ).getColor( R.color.red ) );
                }
                if ( yesButton.contains( e ) )
                {
                    yesButton.setColor( getResources( ).getColor( R.color.red ) );
                }
            }

            if ( e.getAction( ) == MotionEvent.ACTION_UP )
            {
                noButton.reset( );
                yesButton.reset( );

                if ( noButton.contains( e ) )
                {
                    // No simply drops the overlay; the board and timer continue from where they
                    // were.
                    state = STATE_PLAYING;
                }
                if ( yesButton.contains( e ) )
                {
                    restartGame( );
                }

            }

        }
        else if ( state == STATE_GAME_OVER )
        {
            if ( e.getAction( ) == MotionEvent.ACTION_DOWN )
            {
                if ( restartGameOverButton.contains( e ) )
                {
                    restartGameOverButton.setColor( getResources( ).getColor( R.color.red ) );
                }
                if ( shareGameOverButton.contains( e ) )
                {
                    shareGameOverButton.setColor( getResources( ).getColor( R.color.red ) );
                }
            }
            if ( e.getAction( ) == MotionEvent.ACTION_UP )
            {
                shareGameOverButton.reset( );
                restartGameOverButton.reset( );
                if ( shareGameOverButton.contains( e ) )
                {
                    shareScore( );
                }
                if ( restartGameOverButton.contains( e ) )
                {
                    // Both game over buttons are checked, but they are stacked 20 dp apart and so
                    // cannot both contain the same point.
                    restartGame( );
                }
            }

        }

        else if ( state == STATE_PLAYING )
        {
            if ( e.getAction( ) == MotionEvent.ACTION_DOWN )
            {
                if ( menuButton.contains( e ) )
                {
                    // During play the highlight color is black, since these two buttons are drawn
                    // in red by default.
                    menuButton.setColor( getResources( ).getColor( R.color.black ) );
                }
                if ( restartButton.contains( e ) )
                {
                    restartButton.setColor( getResources( ).getColor( R.color.black ) );

                }

            }

            if ( e.getAction( ) == MotionEvent.ACTION_UP )
            {
                menuButton.reset( );
                restartButton.reset( );

                // Menu and restart only open overlays here; the restart itself waits for Yes in
                // STATE_RESTART_CONFIRM.
                if ( menuButton.contains( e ) )
                {
                    state = STATE_MENU;
                }
                if ( restartButton.contains( e ) )
                {
                    state = STATE_RESTART_CONFIRM;
                }
            }

        }

    }

}
