/*
 * Runs one jigsaw game on screen: startGame or startGameFromImage binds the activity's views,
 * builds the shared static board and the gesture detectors, and touches then flow from
 * onTouchEvent into onDown, onScroll and the tap callbacks. onDown picks and raises the touched
 * piece's group, onScroll drags it within the limits from initScrollLimits, and each release with
 * a piece selected snaps group members to matching neighbours. Every alignment goes through
 * onPieceMoved, which runs the solve check; at full progress the static gameState becomes 1,
 * blocking further moves, and a fade-out ends in onAnimationEnd showing the masked picture, the
 * counts and an interstitial. Ad loading cascades from the third unit to the second to the first
 * and, after a timed retry, back to the third.
 */
package com.dravorio.view;

import storage.JigsawStore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.allevia.puzzle.Config;
import com.allevia.puzzle.PlayingActivity;
import com.allevia.puzzle.R;
import com.allevia.puzzle.SoundManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravorio.app.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import game.Difficulty;
import app.puzzle.PuzzleBoard;
import app.puzzle.PuzzleGenerator;
import app.puzzle.PuzzlePiece;

public class Pv extends View
        implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener,
        Animation.AnimationListener {

    /**
     * Length of the fade-out started by fadeOut once the puzzle is solved; onAnimationEnd runs
     * when it finishes.
     */
    private static final int ANIMATION_DURATION_MS = 4000;

    /**
     * Static so the static bringToFront can reach it; both start methods replace it, and most
     * methods here dereference it without a null check, so one of them must run first.
     */
    public static PuzzleBoard puzzle;
    /**
     * Piece chosen by onDown; null when a touch hits nothing, in which case onScroll pans (free
     * drag) or does nothing and the snap calls return false.
     */
    public PuzzlePiece selectedPiece;
    public LottieAnimationView animationView;

    public LottieAnimationView noPictureAnimation;

    /**
     * Assigned by the start methods before bindViews; used for view lookups, preference reads, ad
     * loads and showing the ad.
     */
    public Activity activity;
    public Button backgroundButton, backButton, shareButton;

    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    /**
     * Label prefixes read from string resources in bindViews and joined with the counts on the
     * solved screen.
     */
    public String movesLabel = "", timeLabel = "";
    public TextView movesCounter, timeCounter;
    public RelativeLayout solvedHolder = null;
    public ImageView solvedImage = null;
    public Bitmap image;

    /**
     * Ad ready to show; set by the load callbacks and cleared when it is shown or dismissed, when
     * a load fails, and by releaseAd.
     */
    public InterstitialAd interstitialAd;
    /**
     * Pending retry countdown, stored by InterstitialLoader after the first unit fails so
     * releaseAd can cancel it.
     */
    public CountDownTimer retryTimer;

    /**
     * Incremented on every finger release while a piece is selected, taps included, and shown on
     * the solved screen.
     */
    public int moveCount = 0;
    /**
     * When true, pinch zoom is fed, dragging empty space pans all pieces, and dragged groups
     * ignore the edge limits.
     */
    public boolean freeDrag = false;
    /**
     * Drag limits set by initScrollLimits and compared with the edge piece positions in onScroll
     * when free drag is off.
     */
    public static int maxY;
    public static int maxX;
    public static int minY, minX;

    /**
     * Selects the mask in applyMask; sizes without a matching mask fall back to the 4x4 one.
     */
    public int gridSize = 3;

    public int topEdgeY;

    /**
     * Cumulative pinch factor: onDraw scales the canvas by it, and touch coordinates and drag
     * distances are divided by it to get board coordinates.
     */
    public float zoom = 1;
    /**
     * Edge pieces are captured in onTouchEvent and read by onScroll, which takes their current
     * positions to decide which drag directions to block.
     */
    public PuzzlePiece leftEdgePiece;

    public PuzzlePiece topEdgePiece;
    public PuzzlePiece rightEdgePiece;
    public PuzzlePiece bottomEdgePiece;

    /**
     * Static game phase: bindViews sets 0.0 at the start of a game and checkSolved sets 1.0, after
     * which moves, flings and taps are refused.
     */
    public static double gameState;
    /**
     * If still true at the first draw, onDraw scatters the pieces using the laid-out size;
     * startGame clears it so a board read from boardPath is not scattered, while
     * startGameFromImage leaves it set.
     */
    public boolean needsLayout = true;
    public int leftEdgeX, rightEdgeX, bottomEdgeY;

    public Pv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Pv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the drag limits that onScroll compares piece positions against. minX and
     * maxX bound X and come from the screen width. minY and maxY bound Y, with
     * maxY taken from the screen height. On a 1080x1920 screen this gives minX 18,
     * maxX 1010, minY 10 and maxY 1820.
     */
    public static void initScrollLimits() {
        // left side
        minX = Math.max((App.screenWidth / 60), 0);
        // right side
        maxX = Math.abs(App.screenWidth) - 70;
        // top side
        minY = 10;
        // bottom side
        maxY = App.screenHeight - 100;
    }

    /**
     * Sets up a game from a board stored at boardPath. activity must be assigned before bindViews,
     * which reads views through it; the picture for the solved screen comes from PlayingActivity,
     * not from the board.
     */
    public void startGame(String boardPath, int gridSize,
                          Boolean isFreeDrag, Activity activity) {
        this.activity = activity;
        bindViews();

        this.gridSize = gridSize;
        this.freeDrag = isFreeDrag;

        gestureDetector = new GestureDetector(getContext(), this);
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(getContext(), this);

        puzzle = new PuzzleBoard(getContext(), boardPath, activity);
        this.image = PlayingActivity.getPuzzleBitmap();
        needsLayout = false;
        PuzzlePiece.resetIdCounter();
    }

    /**
     * Sets up a new game by cutting image into pieces with PuzzleGenerator for the given
     * difficulty and grid size, then writes the board to boardPath. needsLayout is not cleared
     * here, so the first onDraw scatters the new pieces.
     */
    public void startGameFromImage(Bitmap image, Difficulty difficulty,
                                   String boardPath, int gridSize,
                                   boolean isFreeDrag, Activity activity) {

        this.activity = activity;
        bindViews();
        // Crashlytics note on whether the image is null; any exception from logging is swallowed
        // so it cannot stop the setup.
        try {
            FirebaseCrashlytics.getInstance().log("pv image is: " + image);
            if (image == null) {
                FirebaseCrashlytics.getInstance().log(" PV image is null");
            } else {
                FirebaseCrashlytics.getInstance().log(" PV image is not null");
            }
        } catch (Exception e) {
        }

        this.image = image;

        this.gridSize = gridSize;
        this.freeDrag = isFreeDrag;

        gestureDetector = new GestureDetector(getContext(), this);
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(getContext(), this);

        PuzzleGenerator gen = new PuzzleGenerator(getContext());
        puzzle = gen.createBoard(getContext(), this.image,
                difficulty, boardPath, gridSize, activity);

        // Written right after generation so that a later saveGame call has a file to continue
        // from.
        puzzle.save(getContext(), boardPath, true);

        PuzzlePiece.resetIdCounter();

        try {
            if (this.image == null) {
                FirebaseCrashlytics.getInstance().log(" PV image_output is null");
            } else {
                FirebaseCrashlytics.getInstance().log(" PV image_output is not null");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the field once into a local so the null check and the show call use the same reference
     * even if an ad callback clears the field.
     */
    public final void showAd(Activity activity) {
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            ad.show(activity);
        }
    }

    /**
     * Cancels the stored retry countdown, if any, and drops the cached ad, so showAd does nothing
     * until a later load succeeds.
     */
    public void releaseAd() {
        cancelTimer(retryTimer);
        interstitialAd = null;
    }

    /**
     * Looks up the solved-screen and control views through the activity set by the caller, reads
     * the two labels, resets gameState to 0.0 so moves are accepted, and starts the ad chain at
     * the third unit only when neither purchase flag is set and the network is up.
     */
    public final void bindViews() {
        animationView = activity.findViewById(R.id.animation_view_playing_activity);
        noPictureAnimation = activity.findViewById(R.id.Pv_no_picture);

        backgroundButton = activity.findViewById(R.id.background_change);
        backButton = activity.findViewById(R.id.Playing_back);
        shareButton = activity.findViewById(R.id.share_picture);
        solvedImage = activity.findViewById(R.id.solved_imv);
        solvedHolder = activity.findViewById(R.id.solve_llHolder);
        movesCounter = activity.findViewById(R.id.solved_counter);
        timeCounter = activity.findViewById(R.id.solved_Time);
        movesLabel = activity.getString(R.string.NoOfMoves);
        timeLabel = activity.getString(R.string.txtTime);

        gameState = 0.0;

        if (!isPurchased(activity, Config.removeAdsSku) && !isPurchased(activity, Config.premiumSku)
                && App.isNetworkAvailable(activity)) {
            loadInterstitialUnit3(activity);
        }
    }

    /**
     * Purchase flags live in the private "billing" preferences file, one boolean per SKU name.
     */
    public final SharedPreferences getPrefs(Activity activity) {
        return activity.getSharedPreferences("billing", Context.MODE_PRIVATE);
    }

    /**
     * Returns false when no flag was ever stored for the SKU, so a fresh install counts as not
     * purchased.
     */
    public final boolean isPurchased(Activity activity, String ITEM_SKU) {
        return getPrefs(activity).getBoolean(ITEM_SKU, false);
    }

    /**
     * Last unit in the cascade: its callback is an InterstitialLoader, which on failure schedules
     * a 10-second retry that starts again at the third unit instead of moving to another unit.
     */
    public final void loadInterstitialUnit1(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        String unitAdId = activity.getString(R.string.admob_interstitial_ad_unit_id1);
        InterstitialAd.load(activity, unitAdId, adRequest, new InterstitialLoader(this, activity));
    }

    /**
     * Middle unit: on success caches the ad and clears it once shown or dismissed; on failure,
     * with the network up, falls through to the first unit.
     */
    public final void loadInterstitialUnit2(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        String unitAdId = activity.getString(R.string.admob_interstitial_ad_unit_id2);
        InterstitialAd.load(activity, unitAdId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                if (App.isNetworkAvailable(activity)) loadInterstitialUnit1(activity);
            }
        });
    }

    /**
     * Entry point of the ad cascade, called from bindViews and by RetryTimer: success caches the
     * ad with the same clear-on-show handling, failure with the network up moves on to the second
     * unit. Attempts run 3, 2, 1, wait, 3 and so on until a load succeeds or the network is down.
     */
    public final void loadInterstitialUnit3(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        String unitAdId = activity.getString(R.string.admob_interstitial_ad_unit_id3);
        InterstitialAd.load(activity, unitAdId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                if (App.isNetworkAvailable(activity)) loadInterstitialUnit2(activity);
            }
        });
    }

    /**
     * Writes the current board to boardPath with false as the flag, where startGameFromImage
     * passes true; puzzle must already exist.
     */
    public void saveGame(String boardPath) {
        puzzle.save(getContext(), boardPath, false);
    }

    /**
     * Runs when fadeOut's animation ends: snaps every piece into place, then swaps this view for
     * the solved panel. The panel and counters are only filled when solvedImage was found in
     * bindViews; the ad is attempted in every case.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        puzzle.alignAllDelayed();

        // show the solved image
        if (solvedImage != null) {

            // A missing or recycled picture shows the no-picture animation in place of the masked
            // image.
            if (image != null && !image.isRecycled()) {

                solvedImage.setImageBitmap(applyMask(image));

                try {
                    solvedImage.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }

                // Sizes come from the shorter screen side: a 1920x1080 landscape screen gives
                // 1080*8/10 = 864 wide by 1080*8/12 = 720 high, the same as a 1080-wide portrait
                // screen.
                if (App.screenWidth > App.screenHeight) {

                    solvedImage.getLayoutParams().width = (App.screenHeight) * 8 / 10;
                    solvedImage.getLayoutParams().height = (App.screenHeight) * 8 / 12;

                } else {

                    solvedImage.getLayoutParams().width = (App.screenWidth) * 8 / 10;
                    solvedImage.getLayoutParams().height = (App.screenWidth) * 8 / 12;

                }
                if (shareButton != null) shareButton.setVisibility(VISIBLE);

            } else {
                try {
                    noPictureAnimation.setVisibility(VISIBLE);
                } catch (Exception e) {
                }

                if (App.screenWidth > App.screenHeight) {

                    noPictureAnimation.getLayoutParams().width = (App.screenHeight) * 8 / 10;
                    noPictureAnimation.getLayoutParams().height = (App.screenHeight) * 8 / 12;

                } else {

                    noPictureAnimation.getLayoutParams().width = (App.screenWidth) * 8 / 10;
                    noPictureAnimation.getLayoutParams().height = (App.screenWidth) * 8 / 12;

                }
            }

            movesCounter.setText(movesLabel + " " + moveCount);
            // Shows the total in PlayingActivity.elapsedTime, to which checkSolved added the final
            // session before the fade started.
            timeCounter.setText(timeLabel + " " + formatTime(PlayingActivity.elapsedTime));
            solvedHolder.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);

            solvedImage.requestLayout();
            // Hides the board itself so only the solved panel stays visible.
            setVisibility(View.INVISIBLE);
        }

        if (backButton != null) {

            backButton.setVisibility(VISIBLE);
        }
        if (backgroundButton != null) backgroundButton.setVisibility(INVISIBLE);

        // Uses the activity from the start method; an ad is shown only if one has finished loading
        // by now.
        showAd(activity);
        // Requests a garbage collection; the runtime treats this only as a hint.
        Runtime.getRuntime().gc();
    }

    /**
     * Null-safe cancel, so releaseAd works even when no retry was ever scheduled.
     */
    public final void cancelTimer(CountDownTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    // moves the selected piece, or its whole group, to the end of the drawing order
    public static void bringToFront(PuzzlePiece selected) {
        ArrayList<PuzzlePiece> tempPieces;
        tempPieces = new ArrayList<>();

        ArrayList<Integer> tempIndex = new ArrayList<>();
        // Works on a clone so indexOf sees a fixed snapshot; group members are collected by index
        // so they can be re-added in their current relative order.
        ArrayList<PuzzlePiece> pieces = (ArrayList<PuzzlePiece>) puzzle.getPieces().clone();
        for (PuzzlePiece p : pieces) {
            if (selected.getGroup().sameGroup(selected, p)) {
                tempIndex.add(pieces.indexOf(p));
            }
        }

        // A group keeps its internal order: for pieces [A, B, C, D] and a group {B, D} selected
        // through B, tempIndex is [1, 3], tempPieces [B, D], and the list becomes [A, C, B, D].
        // onDown scans from the end, so these are the first candidates for the next touch.
        if (tempIndex.size() > 1) {
            //loop through all pieces to get all pieces in the group in correct order
            for (int i = 0; i < pieces.size(); i++) {
                for (int pos = 0; pos < tempIndex.size(); pos++) {
                    //if index is part of tempIndex...
                    if (tempIndex.get(pos) == i) {
                        tempPieces.add((PuzzlePiece) puzzle.pieces.get(i));
                    }
                }

            }
            //remove the group pieces from the original list
            for (int i = 0; i < tempPieces.size(); i++) {
                puzzle.pieces.remove(tempPieces.get(i));
            }
            //Now add them back at the end of the list
            puzzle.pieces.addAll(tempPieces);
        } else {
            // A lone piece is simply moved from its slot to the end.
            puzzle.pieces.remove(selected);
            puzzle.pieces.add(selected);
        }
    }

    /**
     * Fades the whole view from opaque to transparent over four seconds, with this view as
     * listener so onAnimationEnd shows the solved screen afterwards.
     */
    public final void fadeOut() {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(ANIMATION_DURATION_MS);
        fadeOut.setAnimationListener(this);
        startAnimation(fadeOut);
    }

    /**
     * Runs only while gameState is 0 (see onPieceMoved). At full progress it picks a win
     * animation, adds the last session to the elapsed time, marks the game solved, records the
     * completion and starts the fade-out.
     */
    public final void checkSolved() {
        if (puzzle.getProgress() == 1) {
            playWinAnimation();
            if (animationView != null) {
                animationView.setVisibility(View.VISIBLE);
            }
            // Adds the time since PlayingActivity.sessionStart to the running total shown later on
            // the solved screen.
            PlayingActivity.elapsedTime += System.currentTimeMillis() - PlayingActivity.sessionStart;

            if (PlayingActivity.soundOn) SoundManager.play(2);

            // Set before the fade so every gesture handler refuses moves for the rest of the game.
            gameState = 1.0;
            // Records completion only when position is not 99999 and the list is long enough;
            // position is 1-based, so entry position - 1 is set to "2", an empty entry is appended
            // to the status list, and both lists are saved under "jigsaw" and "jigsaw_status".
            if (PlayingActivity.position != 99999 && PlayingActivity.jigsawList != null && PlayingActivity.jigsawList.size() > PlayingActivity.position - 1) {

                if (PlayingActivity.jigsawList.get(PlayingActivity.position - 1) != null) {

                    PlayingActivity.jigsawList.set(PlayingActivity.position - 1, "2");
                    PlayingActivity.jigsawStatusList.add("");
                    JigsawStore jigsawStore = new JigsawStore(getContext());
                    jigsawStore.putList("jigsaw", PlayingActivity.jigsawList);
                    jigsawStore.putList("jigsaw_status", PlayingActivity.jigsawStatusList);
                }

            }
            fadeOut();
        }
    }

    /**
     * Formats milliseconds as minutes:seconds with two-digit padding: 125000 ms is 125 s, that is
     * 2 min 5 s, giving "02:05"; minutes are not capped, so 6000000 ms gives "100:00".
     */
    public final String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        long totalMinutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        int minutes = (int) totalMinutes;
        // Pad numbers < 10 with a leading zero:
        String stringMinutes, stringSeconds;
        if (minutes == 0) {
            stringMinutes = "00";
        } else if (minutes > 0 && minutes < 10) {
            stringMinutes = "0" + minutes;
        } else {
            stringMinutes = "" + minutes;
        }
        int secs = (int) seconds;
        if (secs == 0) {
            stringSeconds = "00";
        } else if (secs > 0 && secs < 10) {
            stringSeconds = "0" + secs;
        } else {
            stringSeconds = "" + secs;
        }
        return stringMinutes + ":" + stringSeconds;
    }

    /**
     * A piece whose placed flag is set gets one sound and a 75 ms vibration, then the flag is
     * cleared so the same placement does not repeat the feedback; the solve check runs only while
     * the game is still in progress.
     */
    public final void onPieceMoved(PuzzlePiece piece) {
        if (piece.placed && gameState != 1) {
            if (PlayingActivity.soundOn) SoundManager.play(5);

            PlayingActivity.vibrate(getContext(), 75L);

            clearPieceFlag(piece);

        }

        if (gameState == 0) {
            checkSolved();
        }
    }

    public final void clearPieceFlag(PuzzlePiece p) {
        p.placed = false;
    }

    // only the first piece of the group is compared with p
    public final PuzzlePiece[] getGroupEdgePieces(PuzzlePiece p) {

        PuzzlePiece other;

        int posX = p.getPosX();
        int posY = p.getPosY();

        // All three start as p, so an empty group yields four copies of p. Example: p at (100,
        // 200) and a first group piece at (150, 250) make that piece both most_x and most_y, while
        // least_y stays p.
        PuzzlePiece least_y = p;
        PuzzlePiece most_x = p;
        PuzzlePiece most_y = p;

        Iterator<PuzzlePiece> i = p.getGroup().pieces.iterator();
        if (i.hasNext()) {
            other = i.next();

            if (other.getPosX() > posX) {
                most_x = other;
            } else if (other.getPosY() < posY) {
                least_y = other;
            }
            if (other.getPosY() > posY) {
                most_y = other;
            }
        }

        // Order is p, least y, most x, most y; onTouchEvent uses only index 3.
        return new PuzzlePiece[]{p, least_y, most_x, most_y};
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Picks one of three Lottie animations at random, nextInt(3) giving 0, 1 or 2; any exception
     * from the animation view is swallowed so it cannot break the solve sequence.
     */
    public final void playWinAnimation() {
        try {
            if (animationView != null) {
                animationView.isHardwareAccelerated();
                animationView.enableMergePathsForKitKatAndAbove(true);

                Random random = new Random();
                int index = random.nextInt(3);
                switch (index) {
                    case 0:
                        animationView.setAnimation(R.raw.coft);
                        break;
                    case 1:
                        animationView.setAnimation(R.raw.troph2);
                        break;
                    case 2:
                        animationView.setAnimation(R.raw.win1);
                        break;
                    default:
                        animationView.setAnimation(R.raw.coft);
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        int hit = 0;  //0: Nothing; 1: Already on top; 2: On top
        PuzzlePiece piece = null, nextPiece;
        // Scans from the end of the list so the last-raised piece wins, dividing by zoom to reach
        // board coordinates: at zoom 2 a touch at (400, 300) tests (200, 150).
        for (int i = puzzle.getPieces().size() - 1; i >= 0; i--) {
            nextPiece = (PuzzlePiece) puzzle.getPieces().get(i);
            if (nextPiece.contains((int) (e.getX() / zoom), (int) (e.getY() / zoom))) {
                // Touching the piece that is already selected leaves the selection and the order
                // unchanged.
                if (nextPiece == selectedPiece) {
                    hit = 1; // On top
                    break;

                }
                // Raises the touched piece together with its group and redraws.
                bringToFront(nextPiece);
                invalidate();
                hit = 2; //has been put on top
                piece = nextPiece;
                break;
            }
        }

        // Case 1 is not handled, so selectedPiece stays as it was.
        switch (hit) {
            case 0:
                selectedPiece = null;
                break;
            case 2:
                selectedPiece = piece;
                break;
        }

        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Scattering waits for the first draw because getWidth and getHeight are only known after
        // layout; the flag is cleared first so later draws keep the positions.
        if (needsLayout) {
            needsLayout = false;
            // first draw: scatter the pieces over the view
            puzzle.scatterPieces(getWidth(), getHeight());
        }

        // Pieces are drawn in board coordinates, which is why touches and drags are divided by
        // zoom.
        canvas.scale(zoom, zoom);

        puzzle.drawPieces(canvas);

    }

    /**
     * Only reports whether the fling counts as handled; nothing moves.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (gameState == 1) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Zoom compounds with each scale step and has no bounds: two factors of 1.1 from zoom 1 give
     * 1.21. Only reachable in free-drag mode, since onTouchEvent feeds the scale detector only
     * then.
     */
    @Override
    public boolean onScale(ScaleGestureDetector d) {
        zoom *= d.getScaleFactor();

        invalidate();
        return true;
    }

    /**
     * Returning true lets the detector go on to deliver onScale for this gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector d) {

    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // distanceX and distanceY follow GestureDetector's convention of previous minus current
        // position, so positive values mean the finger moved left or up.
        boolean result = false;

        // With nothing selected, free drag pans every piece; otherwise the gesture is ignored and
        // false is returned.
        if (selectedPiece == null) {
            if (freeDrag) {
                puzzle.movePieces(distanceX / zoom, distanceY / zoom);
            }

        } else if (gameState != 1) {

            // Bounded drag: horizontal movement is dropped when the left edge is at or past minX
            // and the finger moves left, or the right edge is at or past maxX and it moves right;
            // vertical movement is dropped the same way at minY and maxY. At zoom 1, a left edge
            // at x 15 against minX 18 with distanceX 12 and distanceY -8, top and bottom inside
            // the limits, shifts the group by (0, -8).
            if (!freeDrag) {

                // Positions are re-read on each scroll because the group moves between events; the
                // edge pieces themselves come from onTouchEvent.
                leftEdgeX = leftEdgePiece.getPosX();
                rightEdgeX = rightEdgePiece.getPosX();
                topEdgeY = topEdgePiece.getPosY();
                bottomEdgeY = bottomEdgePiece.getPosY();

                // keep the group from being dragged past the board edges
                if ((leftEdgeX <= minX) && (distanceX >= 0)) {

                    if ((topEdgeY <= minY && distanceY >= 0) || (bottomEdgeY >= maxY && distanceY <= 0)) {
                        selectedPiece.getGroup().shiftPieces(0, 0);
                    } else {
                        selectedPiece.getGroup().shiftPieces(0, (int) (distanceY / zoom));
                    }

                } else if ((rightEdgeX >= maxX) && (distanceX <= 0)) {

                    if ((topEdgeY <= minY && distanceY >= 0) || (bottomEdgeY >= maxY && distanceY <= 0)) {
                        selectedPiece.getGroup().shiftPieces(0, 0);
                    } else {
                        selectedPiece.getGroup().shiftPieces(0, (int) (distanceY / zoom));
                    }
                } else {

                    if ((topEdgeY <= minY && distanceY >= 0) || (bottomEdgeY >= maxY && distanceY <= 0)) {
                        selectedPiece.getGroup().shiftPieces((int) distanceX, 0);
                    } else {
                        selectedPiece.getGroup().shiftPieces((int) (distanceX / zoom), (int) (distanceY / zoom));
                    }
                }

            } else {

                // Free drag: the group follows the finger anywhere, scaled by zoom.
                selectedPiece.getGroup().shiftPieces(
                        (int) (distanceX / zoom),
                        (int) (distanceY / zoom));
            }
            result = true;

        }
        // Redraws on every scroll, even when nothing moved.
        invalidate();
        return result;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * On a tap, snaps the selected piece's group; when something snapped, the selected piece also
     * goes through onPieceMoved, in addition to the calls made for each aligned piece inside
     * snapToNeighbors.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (gameState == 1) {
            return false;
        }
        if (snapToNeighbors(selectedPiece)) {
            onPieceMoved(selectedPiece);
            invalidate();
        }

        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    /**
     * Runs once the double-tap window has passed; snaps again but without the extra onPieceMoved
     * call.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (gameState == 1) {
            return false;
        }
        if (snapToNeighbors(selectedPiece)) {
            invalidate();
        }

        return true;
    }

    /**
     * Entry point for every touch. The gesture detector runs first, so onDown has already updated
     * selectedPiece before the edge pieces are taken from it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (freeDrag)
            scaleDetector.onTouchEvent(e);
        gestureDetector.onTouchEvent(e);
        if (selectedPiece != null) {
            // The left, top and right edges are the selected piece itself; only the bottom edge
            // comes from getGroupEdgePieces. onScroll in later move events reads these.
            leftEdgePiece = selectedPiece;
            leftEdgeX = leftEdgePiece.getPosX();
            topEdgePiece = selectedPiece;
            topEdgeY = topEdgePiece.getPosY();
            rightEdgePiece = selectedPiece;
            rightEdgeX = rightEdgePiece.getPosX();
            bottomEdgePiece = getGroupEdgePieces(selectedPiece)[3];
            bottomEdgeY = bottomEdgePiece.getPosY();

            // Every release with a selection counts as a move, taps included, and snaps the group;
            // on a tap this comes after the snap already tried in onSingleTapUp.
            if (e.getAction() == MotionEvent.ACTION_UP)
            {

                moveCount++;
                if (snapToNeighbors(selectedPiece)) {
                    invalidate();
                }
            }
        }

        return true;

    }

    /**
     * Returns a new ARGB_8888 copy of original with a grid mask drawn over it; original itself is
     * not drawn on. The mask is stretched to the image size on each axis: a 400x300 mask over an
     * 800x600 image scales by 2 and 2.
     */
    public final Bitmap applyMask(Bitmap original) {
        Bitmap mask;
        int originalWidth = original.getWidth();
        int originalHeight = original.getHeight();
        Bitmap transparentImageBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        Canvas c = new Canvas(transparentImageBitmap);
        c.drawBitmap(original, 0, 0, paint);
        // Grid sizes 3, 4, 5, 9, 10, 15 and 20 have their own mask; any other size uses the 4x4
        // mask.
        switch (gridSize) {
            case 3:
                mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.mask33);
                break;

            case 4:
                mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.mask44);
                break;

            case 5:
                mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.mask55);
                break;

            case 9:
                mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.mask99);
                break;

            case 10:
                mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.mask1010);
                break;

            case 15:
                mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.mask1515);
                break;

            case 20:
                mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.mask2020);
                break;

            default:
                mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.mask44);

        }

        float scaleHeight = (float) originalHeight / (float) mask.getHeight();
        float scaleWidth = (float) originalWidth / (float) mask.getWidth();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        RectF dst = new RectF(0, 0, originalWidth, originalHeight);

        matrix.mapRect(dst);
        matrix.postTranslate(0, 0);

        c.drawBitmap(mask, matrix, paint);
        // The decoded mask is freed right after drawing, since only the composed bitmap is
        // returned.
        if (!mask.isRecycled()) mask.recycle();

        return transparentImageBitmap;
    }

    /**
     * Aligns each member of p's group with any neighbour it is near and returns whether any
     * alignment happened. Each alignment calls onPieceMoved, so placement feedback and the solve
     * check can run several times in one call. A null p or a nonzero getPadding result returns
     * false at once.
     */
    public final boolean snapToNeighbors(PuzzlePiece p) {

        boolean result = false;
        PuzzlePiece other;
        if (p == null || p.getPadding() != 0) {
            return false;
        }

        ArrayList<PuzzlePiece> pieces = puzzle.getPieces();

        for (Iterator<PuzzlePiece> i = pieces.iterator(); i.hasNext();) {
            other = i.next();
            if (!other.getGroup().sameGroup(other, p)) {
                continue;
            }
            // Sides are tested independently, so a piece near two neighbours is aligned to both,
            // in left, right, bottom, top order.
            if (other.isNearLeftNeighbor()) {
                other.alignWithNeighbor(other.getLeftNeighbor());
                onPieceMoved(other);
                result = true;
            }
            if (other.isNearRightNeighbor()) {
                other.alignWithNeighbor(other.getRightNeighbor());
                onPieceMoved(other);
                result = true;
            }
            if (other.isNearBottomNeighbor()) {
                other.alignWithNeighbor(other.getBottomNeighbor());
                onPieceMoved(other);
                result = true;
            }
            if (other.isNearTopNeighbor()) {
                other.alignWithNeighbor(other.getTopNeighbor());
                onPieceMoved(other);
                result = true;
            }
        }
        return result;
    }
}
