/*
 * Runs one round of the 8-puzzle as an Android activity. The board is a list of nine tile numbers
 * in row-major cell order, with 9 marking the blank, and a tap swaps a neighbouring tile with the
 * blank both in that list and in the buttons' layout params. A hint or a full solve writes the
 * board as a digit string with 0 for the blank and passes it to EightPuzzleSolver on an AsyncTask.
 * The task waits for taskDone, then pops cell indices off the static moveStack and plays them
 * through the same move method, charging credits kept in the default shared preferences. A full
 * solve goes on through a chain of one-shot Timers that post a move to the UI thread every 1.5
 * seconds. A win unlocks the next level, awards credits, shows a win popup and, on every second
 * win when an ad has loaded, an interstitial from a three-unit loading cycle.
 */
package com.allevia.puzzle;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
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

import com.dravorio.app.App;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import popup.ListPopup;
import popup.PopupItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An implementation of the 8-puzzle game. Tap a tile next to the empty space to move it.
 */
public class Game extends AppCompatActivity {
    /**
     * Solution moves stored as board cell indices. The last element is the next move, so every
     * consumer reads and removes from the end. Each solver task clears it before it starts
     * solving.
     */
    public static final ArrayList moveStack = new ArrayList();
    /**
     * Board state: element k is the tile number in cell k of the 3x3 grid, read row by row, with 9
     * for the blank; a solved board is 1 to 9 in order. generatePuzzle appends to this list, so it
     * must be empty before a new board is generated.
     */
    public final ArrayList tileOrder = new ArrayList();
    /**
     * Starts at 1, so the first win raises it to 2 and shows an ad; after that, wins alternate
     * between showing an ad and skipping it.
     */
    public int adCounter = 1;
    /**
     * Copy of tileOrder taken by resetBoard just before a new board is generated.
     * restoreTileLayout uses it to find which button currently sits in each cell.
     */
    public ArrayList previousOrder = new ArrayList();
    /**
     * Target order. moveTile compares only the first eight entries, because the ninth must then be
     * 9.
     */
    public Integer[] solvedOrder = {1, 2, 3, 4, 5, 6, 7, 8, 9};
    public Chronometer chronometer;
    public Button emptyTileButton;
    public TextView moveCounter;
    public TextView coinText;
    public int credits;
    public Toast toast;
    public InterstitialAd interstitialAd;
    /**
     * tiles[n-1] is the button for tile number n, so tiles[8] is the blank button, the same view
     * as emptyTileButton.
     */
    public Button[] tiles;
    /**
     * Set in onCreate and cleared in onDestroy; AutoSolveTask posts its UI work through it from
     * the Timer thread.
     */
    public Game instance;
    public Button solveAllButton;
    public Button solveStepButton;
    public SolveAllTask solveAllTask;
    public SolveStepTask solveStepTask;
    /**
     * Set once the board matches solvedOrder. While it is true, moveTile ignores taps and
     * pauseTimer leaves elapsedTime unchanged.
     */
    public Boolean solved = false;
    public AutoSolveTask solveTask;
    public Timer solveTimer;
    public CountDownTimer revealTimer;
    public CountDownTimer popupTimer;
    public TextView solveStepsView;
    public int boardSize;
    public boolean soundEnabled = false;
    /**
     * True while a paid full solve is running. Tile taps and both solve buttons are ignored until
     * it clears, and the auto-solve chain stops at its next step once it is false.
     */
    public boolean solvingInProgress = false;
    /**
     * Highest unlocked level, read from "passed_level" with 1 as the default.
     */
    public static int passedLevel;
    public static Button resetButton;
    public static String puzzleString;
    public Button shareButton;
    public int moveCount = 0;
    /**
     * Level taken from the launching intent. It picks the puzzle list and the credit reward, and
     * decides whether a reset shows the solve buttons again.
     */
    public static int levelNumber;
    /**
     * True means moveStack holds no solution for the current board, so the next hint or full solve
     * must run the solver. It is set false after a solver run and back to true by any manual tap
     * or reset.
     */
    public boolean hintFree = true;
    /**
     * Cleared on every manual tap; when it is set, the solve handlers show the please_try toast.
     */
    public static boolean solveBlocked = false;
    /**
     * The solver tasks' background threads poll this every 250 ms and wait until it is true;
     * onDestroy also sets it, which ends any pending wait.
     */
    public static boolean taskDone = false;
    /**
     * Milliseconds the chronometer had run when it was last paused. onResume rebases the
     * chronometer on this value, so time spent off screen is not counted.
     */
    public long elapsedTime;

    /**
     * Pending 10-second retry after the first ad unit fails to load; it is cancelled in onDestroy.
     */
    public CountDownTimer adRetryTimer;
    /**
     * Billing flags are kept in a separate private preferences file named "billing", not in the
     * default preferences that hold credits and progress.
     */
    public final SharedPreferences getBillingPrefs() {
        return getApplicationContext().getSharedPreferences("billing", MODE_PRIVATE);
    }

    /**
     * A missing key reads as false, so ads keep loading until a flag has been written as true.
     */
    public final boolean isBillingFlagSet(String billingFlag) {
        return getBillingPrefs().getBoolean(billingFlag, false);
    }

    /**
     * Must run before resetBoard, which uses the chronometer, the step label and the reset and
     * share buttons found here.
     */
    public final void findViews() {
        chronometer = findViewById(R.id.timer_view);
        resetButton = findViewById(R.id.game_reset);
        moveCounter = findViewById(R.id.MoveCounter);
        shareButton = findViewById(R.id.game_share_picture);
        solveStepsView = findViewById(R.id.img_solve_steps);
    }

    /**
     * First interstitial ad (primary ad unit). If it fails, load the third ad after 10 seconds.
     */
    public final void loadFirstAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id1), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The loaded ad is stored in the shared field, so maybeShowInterstitial finds it
                // whichever of the three units filled it.
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Once the ad is closed, the cycle starts again from the third unit so the
                        // next win can have an ad ready.
                        interstitialAd = null; loadThirdAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The field is cleared as soon as the ad shows, so maybeShowInterstitial
                        // cannot show the same ad object again.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                // Retry after 10 seconds.
                if (App.isNetworkAvailable(Game.this)) {
                    // With no network the chain stops here, and no ad loads until onCreate runs
                    // again. The countdown's interval equals its length, so only onFinish does any
                    // work.
                    adRetryTimer = new CountDownTimer(10000, 10000) {
                        @Override public void onTick(long millisUntilFinished) { }
                        @Override public void onFinish() { loadThirdAd(); }
                    }.start();
                }

            }
        });
    }

    /**
     * Second interstitial ad (fallback). If it also fails, call loadFirstAd() again to retry.
     */
    public final void loadSecondAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id2), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null; loadThirdAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failure here hands over to the first unit, whose own failure waits 10 seconds
                // before the third unit is tried. The three units are therefore retried in a loop
                // with one pause per round.
                interstitialAd = null;
                // Falls back to retry the first ad.
                loadFirstAd();
            }
        });
    }


    /**
     * Third interstitial ad. If it fails, load the second ad.
     */
    public final void loadThirdAd() {
        // Entry point of the ad cycle, called from onCreate and after each dismissed ad. The order
        // is the third unit, then the second, then the first, then back to the third after a
        // pause.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id3), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override public void onAdDismissedFullScreenContent() { interstitialAd = null; loadThirdAd(); }
                    @Override public void onAdShowedFullScreenContent() { interstitialAd = null; }
                    @Override public void onAdFailedToShowFullScreenContent(AdError adError) { }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                // Falls back to the second ad.
                loadSecondAd();
            }
        });
    }

    /**
     * Item positions follow the order in which onCreate adds the items: share, rate, developer
     * page, contact and exit. The exit item opens Select_category and finishes this activity.
     */
    public final void handleMenuClick(View view, int itemPosition) {
        if (soundEnabled) {
            SoundManager.playSound(1);
        }
        switch (itemPosition) {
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
                Intent emailIntent = new Intent(Game.this, Email.class);
                startActivity(emailIntent);
                break;
            case 4:
                Intent intent = new Intent(Game.this, Select_category.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * resetBoard must run first: it copies the old tileOrder into previousOrder and builds the new
     * one, and restoreTileLayout needs both to move each button from its old cell to its new one.
     * The blank is hidden again afterwards because restoreTileLayout makes it visible. At level 7
     * a reset never brings back the solve buttons.
     */
    public final void onResetClick(View v) {
        resetBoard();
        restoreTileLayout();
        tiles[8].setVisibility(View.GONE);
        solved = false;
        hintFree = true;
        solvingInProgress = false;
        if (levelNumber != 7) {
            solveStepButton.setVisibility(View.VISIBLE);
            solveAllButton.setVisibility(View.VISIBLE);
        }
        // resetBoard has already set moveCount to 0, so the counter shows 0 here.
        moveCounter.setText("" + moveCount);
    }

    public final void onTileClick(View clickedTile) {
        // Taps during an automatic solve are dropped, so the moves being played stay in step with
        // moveStack.
        if (!solvingInProgress) {
            // A manual move makes any stored solution stale, so the next hint or full solve runs
            // the solver again.
            hintFree = true;
            solveBlocked = false;
            if (moveCounter.getVisibility() == View.GONE) {
                moveCounter.setVisibility(View.VISIBLE);
            }
            moveTile((Button) clickedTile);
        }
    }

    public final void onSolveAllClick(View v) {
        if (!solvingInProgress) {
            if (soundEnabled) {
                SoundManager.playSound(1);
            }
            // A full solve costs 100 credits, which are taken and saved before any solving starts.
            // SolveAllTask gives them back if no solution comes out.
            if (credits >= 100) {
                credits = credits - 100;
                saveCredits(credits);
                solvingInProgress = true;
                if (solveBlocked) {
                    showToast(getString(R.string.please_try));
                }
                // With no stored solution the solver runs first. Otherwise the moves already in
                // moveStack, left by an earlier hint, are played by the timer chain starting one
                // second later.
                if (hintFree) {
                    solveAllTask = new SolveAllTask();
                    solveAllTask.execute();
                } else {
                    hintFree = false;
                    solveTask = new AutoSolveTask();
                    solveTimer = new Timer();
                    solveTimer.schedule(solveTask, 1000L);
                }
            } else {
                // Shows how many credits the action needs; nothing is charged.
                showPremiumDialog(100);
            }
        }
    }

    public final void onSolveStepClick(View v) {
        if (!solvingInProgress) {
            if (soundEnabled) {
                SoundManager.playSound(1);
            }
            // A hint needs 5 credits, but they are taken only after a move has actually been made,
            // here or in SolveStepTask.
            if (credits >= 5) {
                if (hintFree) {
                    solveStepTask = new SolveStepTask();
                    solveStepTask.execute();
                } else if (solveBlocked) {
                    showToast(getString(R.string.please_try));
                } else {
                    hintFree = false;
                    if (moveStack.size() > 0) {
                        // The stored solution is reused by popping its last cell index, looking up
                        // the tile number in that cell and moving that tile into the blank.
                        // Example: if moveStack ends with 7 and tileOrder.get(7) is 6, tiles[5] is
                        // moved.
                        int n = ((Integer) tileOrder.get((Integer) moveStack.get(moveStack.size() - 1)));
                        moveStack.remove(moveStack.size() - 1);
                        moveTile(tiles[n - 1]);
                        credits = credits - 5;
                        saveCredits(credits);
                    } else {
                        // The stored solution is used up, so there is nothing left to play and
                        // both solve buttons are hidden.
                        solveAllButton.setVisibility(View.GONE);
                        solveStepButton.setVisibility(View.GONE);
                        showToast(getString(R.string.please_try));
                    }
                }
            } else {
                showPremiumDialog(5);
            }
        }
    }

    /**
     * onResume calls this one second after resuming, to put the window back into fullscreen.
     */
    public final void enterFullscreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Cancelling the exit dialog does nothing further. An auto-solve that onBackPressed stopped
     * stays stopped.
     */
    public static void onExitCancelled(DialogInterface dialog) {
    }

    /**
     * Used by the exit dialog's cancel button: it finishes the game and opens Game_Level.
     */
    public final void openLevelSelect(Dialog dialog, View v) {
        Intent levelIntent = new Intent(this, Game_Level.class);
        finish();
        startActivity(levelIntent);
        dialog.dismiss();
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Reads the sound setting, progress and credits from the default preferences. Credits fall
     * back to the initial_credits string resource parsed as an int, so that resource must hold a
     * plain integer.
     */
    public final void loadPreferences() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        soundEnabled = sp.getBoolean("sound_state", true);
        passedLevel = sp.getInt("passed_level", 1);
        credits = sp.getInt("Credits", Integer.parseInt(getString(R.string.initial_credits)));
    }

    /**
     * Move one tile. Does nothing if white tile is not adjacent to the given tile.
     */
    public final void moveTile(Button tile) {
        // A solved board accepts no further moves; this also drops any hint or automatic move that
        // arrives late.
        if (solved) {
            return;
        }

        // The tile number comes from the button's content description, parsed as an int; for
        // example "5" gives 5.
        int tileNum = Integer.parseInt((String) tile.getContentDescription());
        int tileIndex = indexOfTile(tileNum);
        int whiteIndex = indexOfTile(9);

        boolean isAdjacent = false;
        // Cells are numbered row by row on the 3x3 grid, so a neighbour differs by 1 within a row
        // or by 3 across rows. Example: a blank in the centre cell 4 accepts tiles from cells 1,
        // 3, 5 and 7, while a blank in corner 0 accepts them only from 1 and 3.
        switch (whiteIndex) {
            case 0:
                if (tileIndex == 1 || tileIndex == 3) {
                    isAdjacent = true;
                }
                break;
            case 1:
                if (tileIndex == 0 || tileIndex == 2 || tileIndex == 4) {
                    isAdjacent = true;
                }
                break;
            case 2:
                if (tileIndex == 1 || tileIndex == 5) {
                    isAdjacent = true;
                }
                break;
            case 3:
                if (tileIndex == 0 || tileIndex == 4 || tileIndex == 6) {
                    isAdjacent = true;
                }
                break;
            case 4:
                if (tileIndex == 1 || tileIndex == 3 || tileIndex == 5 || tileIndex == 7) {
                    isAdjacent = true;
                }
                break;
            case 5:
                if (tileIndex == 2 || tileIndex == 4 || tileIndex == 8) {
                    isAdjacent = true;
                }
                break;
            case 6:
                if (tileIndex == 3 || tileIndex == 7) {
                    isAdjacent = true;
                }
                break;
            case 7:
                if (tileIndex == 4 || tileIndex == 6 || tileIndex == 8) {
                    isAdjacent = true;
                }
                break;
            case 8:
                if (tileIndex == 5 || tileIndex == 7) {
                    isAdjacent = true;
                }
                break;
            default:
                break;
        }
        if (isAdjacent) {
            moveCounter.setBackgroundResource(R.drawable.solve);
            // Removing and then inserting at the same index replaces the entry: first the blank
            // goes where the tile was, then the tile goes where the blank was, and the list ends
            // at nine entries. Example: [1,2,3,4,9,6,7,5,8], with tile 5 at cell 7 and the blank
            // at cell 4, becomes [1,2,3,4,5,6,7,9,8].
            tileOrder.remove(tileIndex);
            tileOrder.add(tileIndex, 9);
            tileOrder.remove(whiteIndex);
            tileOrder.add(whiteIndex, tileNum);

            // On screen the move swaps layout params between the tile and the blank button, so
            // each params object stays tied to a cell position rather than to a button.
            // restoreTileLayout depends on that.
            RelativeLayout.LayoutParams currParam = (RelativeLayout.LayoutParams) tile.getLayoutParams();
            Button whiteTile = findViewById(R.id.Button08);
            RelativeLayout.LayoutParams prevParam = (RelativeLayout.LayoutParams) whiteTile.getLayoutParams();

            tile.setLayoutParams(prevParam);
            whiteTile.setLayoutParams(currParam);

            moveCount++;
            moveCounter.setText("" + moveCount);
            // Returns at the first cell that does not match, so only a full match reaches
            // onPuzzleSolved.
            for (int i = 0; i < 8; i++) {
                if (tileOrder.get(i) != solvedOrder[i]) {
                    return;
                }
            }
            onPuzzleSolved();
        } else {
            // A tap on a non-adjacent tile leaves the board unchanged; it only swaps the counter's
            // background and plays sound 3.
            moveCounter.setBackgroundResource(R.drawable.wrong_move);
            if (soundEnabled) {
                SoundManager.playSound(3);
            }
        }
    }

    /**
     * Tries the store app's market: link first and falls back to the web search page. If neither
     * can be opened, the tap does nothing.
     */
    public final void openDeveloperPage() {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.Developer_Name)));

        try {
            startActivity(rateIntent);
        } catch (Exception e) {
            try {
                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
                moreAppsIntent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.Developer_Name)));
                startActivity(moreAppsIntent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shares plain text through a chooser, with a store link built from this package name.
     */
    public final void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "\n" + getString(R.string.ShareMsg) + " \n" + getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.txtShare)));
    }

    /**
     * Saves how far the chronometer has run so onResume can continue from there. Example: with
     * base 1,000 and a pause at 61,000, the value stored is 60,000; resuming at 90,000 sets the
     * base to 30,000 and the display reads one minute. After a win the stored value is left as it
     * was.
     */
    public final void pauseTimer() {
        if (!solved) {
            elapsedTime = SystemClock.elapsedRealtime() - chronometer.getBase();
        }
        chronometer.stop();
    }

    // Open this app's page in the store.
    public final void rateApp() {
        // The web fallback runs only when no activity handles market: links.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    // Restart the chronometer and generate a new board.
    public final void resetBoard() {
        elapsedTime = 0;
        // Setting the base to the current time restarts the display at zero.
        chronometer.setBase(SystemClock.elapsedRealtime() - 0);
        chronometer.start();
        // The step label shows the level number.
        solveStepsView.setText(String.valueOf(levelNumber));
        previousOrder.clear();
        // Order matters: previousOrder must be copied before tileOrder is cleared, and tileOrder
        // must be empty before generatePuzzle appends the nine new entries.
        previousOrder = (ArrayList) tileOrder.clone();
        tileOrder.clear();

        generatePuzzle();

        moveCount = 0;
        solvingInProgress = false;
        resetButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    public final void awardCredits() {
        // Adds a fixed reward per level, from 3 credits at level 1 up to 50 at level 7, and saves
        // the new total. Any other level number adds nothing but still saves.
        switch (levelNumber) {
            case 1:
                showToast(getString(R.string.rewarded_txt) + " 3");
                credits = credits + 3;
                break;
            case 2:
                showToast(getString(R.string.rewarded_txt) + " 5");
                credits = credits + 5;
                break;
            case 3:
                showToast(getString(R.string.rewarded_txt) + " 5");
                credits = credits + 10;
                break;
            case 4:
                showToast(getString(R.string.rewarded_txt) + " 10");
                credits = credits + 20;
                break;
            case 5:
                showToast(getString(R.string.rewarded_txt) + " 20");
                credits = credits + 30;
                break;
            case 6:
                showToast(getString(R.string.rewarded_txt) + " 30");
                credits = credits + 40;
                break;
            case 7:
                showToast(getString(R.string.rewarded_txt) + " 40");
                credits = credits + 50;
        }
        saveCredits( credits);
    }

    /**
     * commit writes synchronously, so the unlocked level is on disk before the win popup appears.
     */
    public final void putIntPreference(String key, Integer value) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Accepts null, so lifecycle code can cancel timers that were never started.
     */
    public final void cancelTimer(CountDownTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Make a toast with the given message.
     */
    public final void showToast(final String message) {
        // On API 25 no toast is shown at all.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            return;
        }

        // On the first call toast is null, so getView throws and the catch builds a new Toast with
        // the message. Later calls reuse that Toast and only change its text.
        try {
            if (!isFinishing()) {
                if (toast.getView().isShown()) {
                    toast.setText(message);
                } else {
                    toast.setText(message);
                }
            }
        } catch (Exception e) {
            if (!isFinishing()) {
                toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
            }
        }

        // Nothing is shown once the activity is finishing, and any failure from show is only
        // logged.
        if (!isFinishing()) {
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show Premium dialog when there's not enough credits.
     */
    public final void showPremiumDialog(int requiredCredits) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_header_premium);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);

        TextView premiumText = dialog.findViewById(R.id.text_premium_dialog);
        premiumText.setText(getString(R.string.need) + " " + requiredCredits + " "
                + getString(R.string.premium_dialog));

        // bt_play only closes the dialog. bt_buy finishes the game and opens Select_category with
        // the show_premium extra set to true.
        Button playButton = dialog.findViewById(R.id.bt_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button buyButton = dialog.findViewById(R.id.bt_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent premiumIntent = new Intent(getApplicationContext(),
                        Select_category.class);
                premiumIntent.putExtra("show_premium", true);
                Game.this.finish();
                startActivity(premiumIntent);
            }
        });

        dialog.show();
    }

    /**
     * Exit dialog
     */
    public final void showExitDialog() {
        //Custom font
        Typeface customTypeface = Typeface.createFromAsset(getAssets(), "fonts/font1.otf");

        Dialog exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_dialog2);

        RelativeLayout layout = findViewById(R.id.slide_game_layout);
        // The dialog is sized from the game layout's current size: 80% of its width and 40% of its
        // height. For example, a 1000 x 2000 layout gives an 800 x 800 dialog. Before the layout
        // has been measured, both sizes are 0.
        exitDialog.getWindow().setLayout((int) (layout.getWidth() * 0.8), (int) (layout.getHeight() * 0.4));
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // get views
        TextView dialogTitle = exitDialog.getWindow().findViewById(R.id.exit_dialogTitle);
        Button buttonConfirm = exitDialog.getWindow().findViewById(R.id.confirm);
        Button buttonCancel = exitDialog.getWindow().findViewById(R.id.cancel);

        // set custom font
        dialogTitle.setTypeface(customTypeface);
        buttonConfirm.setTypeface(customTypeface);
        buttonCancel.setTypeface(customTypeface);

        // Confirm only closes the dialog, so the game stays open; cancel finishes the game and
        // opens the level screen.
        buttonConfirm.setOnClickListener(v -> dismissDialog(exitDialog, v));

        buttonCancel.setOnClickListener(v -> openLevelSelect(exitDialog, v));

        exitDialog.setOnCancelListener(dialog -> onExitCancelled(dialog));

        exitDialog.show();
    }

    public final void maybeShowInterstitial() {
        adCounter++;
        // Show once every two plays, and only if an ad is ready.
        if ((adCounter % 2 == 0) && (interstitialAd != null)) {
            // The ad is shown 1.9 seconds later, after the win popup has had time to appear. The
            // field is checked again at that point because a load or show callback may have
            // cleared it in the meantime.
            CountDownTimer timer = new CountDownTimer(1900, 1900) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // No action needed during the tick.
                }

                @Override
                public void onFinish() {
                    // When the timer finishes, show the interstitial ad if it is available.
                    if (interstitialAd != null) {
                        interstitialAd.show(Game.this);
                    }
                }
            };
            timer.start();
        }
    }

    /**
     * Get the index of the 8-puzzle tile associated with the given number.
     */
    public final int indexOfTile(int number) {
        // Linear search over the nine cells. If the number is absent, the loop runs to the end and
        // returns 9, one past the last cell.
        int i = 0;
        for (; i < 9; ++i) {
            if ((Integer) tileOrder.get(i) == number) {
                break;
            }
        }
        return i;
    }

    /**
     * Method that is called when a puzzle is solved.
     */
    public final void onPuzzleSolved() {
        // Only a win at the highest unlocked level unlocks the next one; replaying an earlier
        // level leaves passed_level unchanged. Example: with passedLevel 3 and levelNumber 3, the
        // value 4 is stored.
        if (levelNumber-passedLevel == 0) {
            passedLevel++;
            putIntPreference("passed_level", levelNumber + 1);
        }

        solved = true;
        // The elapsed time is read before the chronometer stops, in milliseconds since the last
        // base.
        final long timeElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
        stopTimer();
        solveStepButton.setVisibility(View.INVISIBLE);
        solveAllButton.setVisibility(View.INVISIBLE);
        resetButton.setEnabled(false);
        shareButton.setEnabled(false);
        // The blank button is made visible, so the finished picture shows all nine pieces.
        emptyTileButton.setVisibility(View.VISIBLE);

        awardCredits();

        // Shared's static fields are filled before the win popup is scheduled.
        Shared.context = getApplicationContext();
        Shared.activity = Game.this;

        // Show win popup after a delay, then Ads.
        showWinPopup(timeElapsed);
    }

    /**
     * Show popup on win
     */
    public void showWinPopup(final long timeElapsed) {
        // Any earlier pending popup is cancelled, so at most one win popup waits at a time. After
        // 1.5 seconds the popup gets the current credit total as its score and the elapsed
        // milliseconds, cast to int, as both times; the ad check follows.
        cancelTimer(popupTimer);
        popupTimer = new CountDownTimer(1500, 1500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // No action needed during the tick.
            }

            @Override
            public void onFinish() {
                GameState state = new GameState();
                state.score = credits;
                state.totalTime = (int) timeElapsed;
                state.elapsedTime = (int) timeElapsed;
                PopupManager.showWonPopup(state);
                maybeShowInterstitial();
            }
        }.start();
    }

    public final void stopTimer() {
        if (chronometer != null) {
            chronometer.stop();
        }
    }

    /**
     * Writes the given value but displays the credits field. Every caller passes credits, so the
     * stored and displayed values match. commit blocks until the write is done.
     */
    public final void saveCredits(int coins) {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Credits", coins);
        editor.commit();
        coinText.setText("" + credits);
    }

    /**
     * Class for multi-threaded AsyncTask to find and display solution
     */
    public class SolveAllTask extends AsyncTask<Void, Void, Void> {
        /**
         * The progress dialog stays up for the whole solver wait and is cancelled in
         * onPostExecute.
         */
        public final DelayedProgressDialog progressDialog = new DelayedProgressDialog();

        @Override
        public void onPreExecute() {
            progressDialog.show(getSupportFragmentManager(), "tag");
            // Both buttons are disabled so a second solver run cannot start while this one waits.
            solveStepButton.setEnabled(false);
            solveAllButton.setEnabled(false);
        }

        public SolveAllTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                taskDone = false;
                // moveStack is cleared so nothing from an earlier board is left in it, and
                // taskDone is reset so the wait below does not end at once.
                moveStack.clear();
                // The board is passed as nine digits with 0 for the blank; for example
                // [1,2,3,4,5,6,7,9,8] becomes "123456708". The thread then sleeps in 250 ms steps
                // until taskDone is true.
                EightPuzzleSolver.solve(TextUtils.join("", tileOrder).replace("9", "0"));
                while (!taskDone)Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (progressDialog != null) progressDialog.cancel();
            if (moveStack.size() > 0) {
                // The first move is played straight away, and moveStack is marked as the current
                // solution. AutoSolveTask plays the rest, with its first run 1.5 seconds later;
                // solvingInProgress stays true until the chain empties the stack.
                int n = ((Integer) tileOrder.get((Integer) moveStack.get(moveStack.size() - 1)));
                moveStack.remove(moveStack.size() - 1);
                moveTile(tiles[n - 1]);
                hintFree = false;
                solveStepButton.setEnabled(true);
                solveAllButton.setEnabled(true);
                solveTask = new AutoSolveTask();
                solveTimer = new Timer();
                solveTimer.schedule(solveTask, 1500);
            } else {
                // No solution to play: the 100 credits taken in onSolveAllClick come back and the
                // board takes taps again.
                credits = credits + 100;
                saveCredits(credits);
                solvingInProgress = false;
                solveStepButton.setEnabled(true);
                solveAllButton.setEnabled(true);
                solveAllButton.setVisibility(View.INVISIBLE);
                solveStepButton.setVisibility(View.INVISIBLE);
                showToast(getString(R.string.please_try));
            }
        }
    }

    // AsyncTask to perform a single step in solving the puzzle.
    /**
     * Class for multi-threaded AsyncTask to take one move towards the solution
     */
    public class SolveStepTask extends AsyncTask<Void, Void, Void> {
        public final DelayedProgressDialog progressDialog = new DelayedProgressDialog();

        @Override
        public void onPreExecute() {
            progressDialog.show(getSupportFragmentManager(), "tag");
            solveStepButton.setEnabled(false);
            solveAllButton.setEnabled(false);
        }

        public SolveStepTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                taskDone = false;
                moveStack.clear();
                // hintFree is cleared on the background thread right after the solver starts, so a
                // later hint pops from the stored solution instead of solving again.
                EightPuzzleSolver.solve(TextUtils.join("", tileOrder).replace("9", "0"));
                hintFree = false;
                while (!taskDone)Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (progressDialog != null) progressDialog.cancel();
            // The 5 credits are taken only after a move has been made. With no solution nothing is
            // charged, and both solve buttons are hidden.
            if (moveStack.size() > 0) {
                int n = ((Integer) tileOrder.get((Integer) moveStack.get(moveStack.size() - 1)));
                moveStack.remove(moveStack.size() - 1);
                moveTile(tiles[n - 1]);
                credits = credits - 5;
                saveCredits(credits);
                solveStepButton.setEnabled(true);
                solveAllButton.setEnabled(true);
            } else {
                solveStepButton.setEnabled(true);
                solveAllButton.setEnabled(true);
                solveAllButton.setVisibility(View.INVISIBLE);
                solveStepButton.setVisibility(View.INVISIBLE);
                showToast(getString(R.string.please_try));
            }
        }
    }

    /**
     * Timer task that plays the next move of the solution and schedules the following one.
     */
    public class AutoSolveTask extends TimerTask {
        public AutoSolveTask() {
        }

        /**
         * Runs on the UI thread. It stops quietly when solvingInProgress has been cleared, for
         * example by the back key. Once the stack is empty it clears the flag itself, which lets
         * taps and the solve buttons work again.
         */
        public final void autoSolveStep() {
            if (solvingInProgress) {
                if (moveStack.size() > 0) {
                    int n = ((Integer) tileOrder.get((Integer) moveStack.get(moveStack.size() - 1)));
                    moveStack.remove(moveStack.size() - 1);
                    moveTile(tiles[n - 1]);
                    // Each step schedules its successor on a fresh Timer, cancelling the one that
                    // ran it so its thread ends. solveTimer always points at the latest one, which
                    // is the Timer onPause cancels.
                    solveTimer.cancel();
                    solveTask = new AutoSolveTask();
                    solveTimer = new Timer();
                    solveTimer.schedule(solveTask, 1500);
                } else {
                    solvingInProgress = false;
                }
            }
        }

        @Override
        public void run() {
            try {
                // TimerTask.run executes on the Timer's own thread, so the move is posted to the
                // UI thread. After onDestroy has set instance to null, this call throws; the
                // exception is swallowed, which ends the chain.
                instance.runOnUiThread(this::autoSolveStep);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * When back button pressed
     */
    @Override
    public void onBackPressed() {
        // The automatic solve is stopped first, so no moves are played behind the exit dialog.
        solvingInProgress = false;
        showExitDialog();
    }

    /**
     * Set up the app configuration
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // API 26 gets an unspecified orientation; every other version is locked to portrait. Any
        // exception from the request is ignored.
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {
        }

        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Load ads only when neither billing flag is set.
        if (!isBillingFlagSet(Config.PREMIUM_KEY)
                && !isBillingFlagSet(Config.AD_FREE_KEY)) {
            loadThirdAd();
        }

        final Intent intent = getIntent();
        // The level defaults to 1 when the intent has no "level" extra.
        levelNumber = intent.getIntExtra("level", 1);
        // resetBoard below replaces this first board: it copies it into previousOrder and
        // generates another.
        generatePuzzle();
        findViews();
        instance = this;// create pop up menu
        // The menu is anchored to the share button, and each item's position is passed to
        // handleMenuClick.
        ListPopup.Builder listPopup = new ListPopup.Builder(this, shareButton);        // add item
        listPopup.addItem(new PopupItem(getString(R.string.txtShare), R.drawable.ic_action_share));
        listPopup.addDivider();
        listPopup.addItem(new PopupItem(getString(R.string.rate), R.drawable.ic_star));
        listPopup.addDivider();
        listPopup.addItem(new PopupItem(getString(R.string.more_apps), R.drawable.ic_more_app));
        listPopup.addDivider();
        listPopup.addItem(new PopupItem(getString(R.string.contact), R.drawable.ic_email));
        listPopup.addDivider();
        listPopup.addItem(new PopupItem(getString(R.string.exit), R.drawable.ic_menu_exit));
        listPopup.addDivider();
        listPopup.setOnItemClickListener(this::handleMenuClick); // Setting the click listener for the items
        listPopup.build();

        // The board is the largest square that fits the screen minus a margin: 80 px when the
        // screen height is under 330, 150 px otherwise. Example: a 720 x 1280 screen gives 570 x
        // 1130, so boardSize is 570.
        int widthSize, heightSize;
        if (App.screenHeight < 330) {
            widthSize = App.screenWidth - 80;
            heightSize = App.screenHeight - 80;
        } else {
            widthSize = App.screenWidth - 150;
            heightSize = App.screenHeight - 150;
        }
        RelativeLayout gameLayout = findViewById(R.id.GameField);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1.0f);
        fadeAnimation.setDuration(550);
        animationSet.addAnimation(fadeAnimation);
        // The slide starts one full view height above the final position and ends there, while the
        // fade runs alongside. The controller staggers the children by half an animation length.
        TranslateAnimation slideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideAnimation.setDuration(450);
        animationSet.addAnimation(slideAnimation);

        // Reveal the solve buttons with a timer once the animation ends.
        LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.5F);
        gameLayout.setLayoutAnimation(controller);
        animationSet.setAnimationListener(new AnimationSet.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The countdown interval is longer than its 2-second length, so only onFinish
                // runs. The null check covers buttons that onDestroy has already cleared.
                revealTimer = new CountDownTimer(2000, 4000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // No action needed during the tick.
                    }

                    @Override
                    public void onFinish() {
                        if (solveStepButton != null && solveAllButton != null) {
                            solveStepButton.setVisibility(View.VISIBLE);
                            solveAllButton.setVisibility(View.VISIBLE);
                        }
                    }
                }.start();
            }
        });

        emptyTileButton = findViewById(R.id.Button08);  //Blank tile
        // tiles must exist before layoutTiles and the click listeners below; createTileButtons
        // also hides the blank.
        tiles = createTileButtons();  //Create the tiles

        if (widthSize > heightSize) {
            boardSize = heightSize;
        } else {
            boardSize = widthSize;
        }

        gameLayout.getLayoutParams().height = boardSize;
        gameLayout.getLayoutParams().width = boardSize;
        resetButton.setOnClickListener(this::onResetClick);
        // resetBoard needs findViews to have run. layoutTiles then places each button according to
        // the final tileOrder and boardSize.
        resetBoard();
        layoutTiles();

        for (int btnIndex = 0; btnIndex < 9; btnIndex++) {
            tiles[btnIndex].setOnClickListener(v -> onTileClick(v));
        }

        // Both solve buttons start hidden, and revealTimer shows them once the entry animation
        // ends.
        solveAllButton = findViewById(R.id.solve_all);
        solveAllButton.setVisibility(View.GONE);
        solveAllButton.setOnClickListener(this::onSolveAllClick);
        solveStepButton = findViewById(R.id.solve_step);
        solveStepButton.setVisibility(View.GONE);
        solveStepButton.setOnClickListener(this::onSolveStepClick);

        // coinText must be found before any saveCredits call, because saveCredits writes to it.
        loadPreferences();
        coinText = findViewById(R.id.coin_text);
        coinText.setText("" + credits);
    }

    @Override
    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cancelTimer(revealTimer);
        cancelTimer(popupTimer);
        cancelTimer(adRetryTimer);
        App.activityPaused();
        // Send completion flag to stop background processes.
        taskDone = true;
        // cancel(true) interrupts the tasks' sleep loops as well. The null assignments that follow
        // drop the view and ad references held by the activity.
        if (solveStepTask != null) {
            solveStepTask.cancel(true);
        }
        if (solveAllTask != null) {
            solveAllTask.cancel(true);
        }
        if (revealTimer != null) {
            revealTimer.cancel();
            revealTimer = null;
        }
        toast = null;
        // Null view references
        emptyTileButton = null;
        moveCounter = null;
        coinText = null;
        interstitialAd = null;
        solveStepButton = null;
        solveAllButton = null;
        // Null remaining fields
        solveTask = null;
        solveTimer = null;
        // With instance null, any AutoSolveTask still queued fails inside its try block and does
        // nothing.
        instance = null;

        solvedOrder = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Handled here, so the key-up does not call onBackPressed a second time.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.activityPaused();
        // The chronometer position is saved before the auto-solve Timer is cancelled.
        pauseTimer();
        // Cancelling the latest Timer stops the auto-solve chain while the activity is paused.
        // solvingInProgress is left as it is, so onResume starts the chain again.
        if (solveTimer != null) {
            solveTimer.cancel();
            solveTimer.purge();
        }
    }

    /**
     * Starts a new handler in onResume with a delay of 1 second to call enterFullscreen()
     */
    @Override
    public void onResume() {
        new Handler().postDelayed(this::enterFullscreen, 1000);
        super.onResume();
        // Rebases the chronometer so it shows the time saved in pauseTimer; a solved board keeps
        // its stopped display.
        chronometer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
        if (!solved) {
            chronometer.start();
        }
        // An auto-solve chain that onPause stopped (its solution already in moveStack, so hintFree
        // is false) goes on with its next move.
        if (solvingInProgress && !hintFree) {
            solveTask = new AutoSolveTask();
            solveTimer = new Timer();
            solveTimer.schedule(solveTask, 1500);
        }
        App.activityResumed();
        // Reloaded on every resume, so credits spent or bought in another activity show up here.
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
     * Generate a random initial puzzle/tile configuration based on difficulty level.
     */
    public final void generatePuzzle() {
        // Define initial sequences for each level
        List<String> puzzleList = new ArrayList<>();

        switch (levelNumber) {
            case 1:
                puzzleList.clear();
                puzzleList.add("123456780");
                puzzleList.add("123456780");
                break;
            case 2:
                puzzleList.clear();
                puzzleList.add("203156478");
                puzzleList.add("123468075");
                puzzleList.add("413706528");
                break;
            case 3:
                puzzleList.clear();
                puzzleList.add("306142758");
                puzzleList.add("572143806");
                break;
            case 4:
                puzzleList.clear();
                puzzleList.add("125307468");
                puzzleList.add("124805673");
                puzzleList.add("810423576");
                puzzleList.add("206175348");
                puzzleList.add("483265701");
                puzzleList.add("285703164");
                break;
            case 5:
                puzzleList.clear();
                puzzleList.add("326017584");
                puzzleList.add("238547106");
                puzzleList.add("432876501");
                puzzleList.add("135284670");
                puzzleList.add("176025438");
                break;
            case 6:
                puzzleList.clear();
                puzzleList.add("768352104");
                puzzleList.add("740538216");
                puzzleList.add("074628153");
                puzzleList.add("308625741");
                break;
            case 7:
                puzzleList.clear();
                puzzleList.add("057846123");
                puzzleList.add("857146023");
                puzzleList.add("830571624");
                puzzleList.add("047685321");
                break;
            default:
                break;
        }

        // Randomly pick an initial sequence
        Random random = new Random();
        // For a level outside 1 to 7 the list stays empty, and nextInt(0) throws
        // IllegalArgumentException.
        puzzleString = puzzleList.get(random.nextInt(puzzleList.size()));

        // Get the generated puzzle
        String puzzleData = EightPuzzleGenerator.generate();
        // Parse the puzzle string into tileOrder; a solved board is generated again
        if (!puzzleData.equalsIgnoreCase("123456780")) {
            // The blank is 0 in the generator's string and 9 in tileOrder. Example: "123456708"
            // becomes [1,2,3,4,5,6,7,9,8].
            String modifiedPuzzleData = puzzleData.replace("0", "9");

            tileOrder.add(Integer.parseInt(modifiedPuzzleData.substring(0, 1)));
            tileOrder.add(Integer.parseInt(modifiedPuzzleData.substring(1, 2)));
            tileOrder.add(Integer.parseInt(modifiedPuzzleData.substring(2, 3)));
            tileOrder.add(Integer.parseInt(modifiedPuzzleData.substring(3, 4)));
            tileOrder.add(Integer.parseInt(modifiedPuzzleData.substring(4, 5)));
            tileOrder.add(Integer.parseInt(modifiedPuzzleData.substring(5, 6)));
            tileOrder.add(Integer.parseInt(modifiedPuzzleData.substring(6, 7)));
            tileOrder.add(Integer.parseInt(modifiedPuzzleData.substring(7, 8)));
            tileOrder.add(Integer.parseInt(modifiedPuzzleData.substring(8, 9)));
        } else {
            // The recursion repeats until the generator returns an unsolved board; nothing is
            // added to tileOrder on a solved attempt.
            generatePuzzle();
        }
    }

    // Layout each tile to the designated location of the current configuration.
    public final void layoutTiles() {
        // Tile size is a third of the board after subtracting a margin that depends on the board
        // size: 30 above 1000, 4 below 220, 15 otherwise. Example: boardSize 600 gives (600 - 15)
        // / 3 = 195.
        int tilesize = (boardSize > 1000) ? (boardSize - 30) / 3 : (boardSize < 220) ? (boardSize - 4) / 3 : (boardSize - 15) / 3;

        // Walks the cells in order and places whichever button tileOrder holds there. The three
        // rows align to parent top, centre vertical and parent bottom, and the three columns to
        // parent left, centre horizontal and parent right.
        for (int i = 0; i < 9; i++) {
            int tileIndex = (Integer) tileOrder.get(i);
            RelativeLayout.LayoutParams tileLayout = (RelativeLayout.LayoutParams) tiles[tileIndex - 1].getLayoutParams();
            switch (i) {
                case 0: // 1
                    tileLayout.height = tilesize;
                    tileLayout.width = tilesize;
                    tileLayout.setMargins(1, 1, 1, 0);
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    tiles[tileIndex - 1].setLayoutParams(tileLayout);
                    break;
                case 1: // 2
                    tileLayout.height = tilesize;
                    tileLayout.width = tilesize;
                    tileLayout.setMargins(0, 1, 1, 0);
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    tileLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tiles[tileIndex - 1].setLayoutParams(tileLayout);
                    break;
                case 2: // 3
                    tileLayout.height = tilesize;
                    tileLayout.width = tilesize;
                    tileLayout.setMargins(0, 1, 1, 0);
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tiles[tileIndex - 1].setLayoutParams(tileLayout);
                    break;
                case 3: // 4
                    tileLayout.height = tilesize;
                    tileLayout.width = tilesize;
                    tileLayout.setMargins(1, 1, 1, 0);
                    tileLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    tiles[tileIndex - 1].setLayoutParams(tileLayout);
                    break;
                case 4: // 5
                    tileLayout.height = tilesize;
                    tileLayout.width = tilesize;
                    tileLayout.setMargins(0, 1, 1, 0);
                    tileLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
                    tiles[tileIndex - 1].setLayoutParams(tileLayout);
                    break;
                case 5: // 6
                    tileLayout.height = tilesize;
                    tileLayout.width = tilesize;
                    tileLayout.setMargins(0, 1, 1, 0);
                    tileLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tiles[tileIndex - 1].setLayoutParams(tileLayout);
                    break;
                case 6: // 7
                    tileLayout.height = tilesize;
                    tileLayout.width = tilesize;
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    tileLayout.setMargins(1, 1, 1, 1);
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    tiles[tileIndex - 1].setLayoutParams(tileLayout);
                    break;
                case 7: // 8
                    tileLayout.height = tilesize;
                    tileLayout.width = tilesize;
                    tileLayout.setMargins(0, 1, 1, 1);
                    tileLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    tiles[tileIndex - 1].setLayoutParams(tileLayout);
                    break;
                case 8: // 9
                    tileLayout.height = tilesize;
                    tileLayout.width = tilesize;
                    tileLayout.setMargins(0, 1, 1, 1);
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    tileLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tiles[tileIndex - 1].setLayoutParams(tileLayout);
                    break;
            }
        }
    }

    /**
     * Obtain references to tiles, and assign tiles their corresponding image
     */

    public final Button[] createTileButtons() {
        Button[] tiles = new Button[9];

        tiles[0] = findViewById(R.id.Button00); //1
        tiles[1] = findViewById(R.id.Button01); //2
        tiles[2] = findViewById(R.id.Button02); //3
        tiles[3] = findViewById(R.id.Button03); //4
        tiles[4] = findViewById(R.id.Button04); //5
        tiles[5] = findViewById(R.id.Button05); //6
        tiles[6] = findViewById(R.id.Button06); //7
        tiles[7] = findViewById(R.id.Button07); //8
        tiles[8] = findViewById(R.id.Button08); //9

        Bitmap originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.slide_icon);

        // The image is scaled to 240 x 240 so it splits into nine 80 x 80 pieces.
        Bitmap resizedImage = Bitmap.createScaledBitmap(originalImage, 240, 240, true);

        // Clean up original image
        if (originalImage != null && !originalImage.isRecycled()) {
            originalImage.recycle();
        }

        // Split into 9 parts (80x80 each)
        Bitmap[] bitmapChunks = new Bitmap[9];

        for (int i = 0; i < 9; i++) {
            // Pieces are cut row by row: piece i starts at x = (i % 3) * 80 and y = (i / 3) * 80,
            // so piece 5 starts at (160, 80).
            int x = (i % 3) * 80;
            int y = (i / 3) * 80;
            bitmapChunks[i] = Bitmap.createBitmap(resizedImage, x, y, 80, 80);
        }

        // Clean up resized image after cropping
        if (resizedImage != null && !resizedImage.isRecycled()) {
            resizedImage.recycle();
        }

        // Draw every piece with a 1px gap
        Bitmap combinedImage = Bitmap.createBitmap(270, 270, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedImage);
        if (combinedImage != null && !combinedImage.isRecycled()) {
            combinedImage.recycle();
        }

        Paint paint = new Paint();
        for (int i = 0; i < 9; i++) {
            // Scale the piece down by 2px
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapChunks[i], bitmapChunks[i].getWidth() - 2, bitmapChunks[i].getHeight() - 2, false);
            // Applied bitmap to the Canvas
            canvas.drawBitmap(scaledBitmap, bitmapChunks[i].getWidth() * (i % 3), bitmapChunks[i].getHeight() * (i / 3), paint);
            // Clean up scaled bitmap after use
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        }

        // Clear the tile labels and set the piece images
        for (int i = 0; i < 9; i++) {
            tiles[i].setText("");
        }
        for (int i = 0; i < 9; i++) {
            // Piece i becomes the background of tiles[i], so tile number n shows the part of the
            // image that belongs in cell n - 1 of a solved board.
            tiles[i].setBackground(new BitmapDrawable(getResources(), bitmapChunks[i]));
        }

        // The blank button starts hidden; onPuzzleSolved shows it to complete the picture.
        tiles[8].setVisibility(View.GONE);

        return tiles;
    }

    /**
     * Restore Tile's x and y position
     */
    public final void restoreTileLayout() {
        emptyTileButton.setVisibility(View.VISIBLE);

        // All nine params are read before any is assigned, because each button's params stand for
        // the cell it occupied in previousOrder; assigning first would overwrite a cell before it
        // was read. Each button then takes the params of the cell that tileOrder now puts it in.
        RelativeLayout.LayoutParams prevParam0 = (RelativeLayout.LayoutParams) tiles[((Integer) previousOrder.get(0)) - 1].getLayoutParams();
        RelativeLayout.LayoutParams prevParam1 = (RelativeLayout.LayoutParams) tiles[((Integer) previousOrder.get(1)) - 1].getLayoutParams();
        RelativeLayout.LayoutParams prevParam2 = (RelativeLayout.LayoutParams) tiles[((Integer) previousOrder.get(2)) - 1].getLayoutParams();
        RelativeLayout.LayoutParams prevParam3 = (RelativeLayout.LayoutParams) tiles[((Integer) previousOrder.get(3)) - 1].getLayoutParams();
        RelativeLayout.LayoutParams prevParam4 = (RelativeLayout.LayoutParams) tiles[((Integer) previousOrder.get(4)) - 1].getLayoutParams();
        RelativeLayout.LayoutParams prevParam5 = (RelativeLayout.LayoutParams) tiles[((Integer) previousOrder.get(5)) - 1].getLayoutParams();
        RelativeLayout.LayoutParams prevParam6 = (RelativeLayout.LayoutParams) tiles[((Integer) previousOrder.get(6)) - 1].getLayoutParams();
        RelativeLayout.LayoutParams prevParam7 = (RelativeLayout.LayoutParams) tiles[((Integer) previousOrder.get(7)) - 1].getLayoutParams();
        RelativeLayout.LayoutParams prevParam8 = (RelativeLayout.LayoutParams) tiles[((Integer) previousOrder.get(8)) - 1].getLayoutParams();

        tiles[((Integer) tileOrder.get(0)) - 1].setLayoutParams(prevParam0);
        tiles[((Integer) tileOrder.get(1)) - 1].setLayoutParams(prevParam1);
        tiles[((Integer) tileOrder.get(2)) - 1].setLayoutParams(prevParam2);
        tiles[((Integer) tileOrder.get(3)) - 1].setLayoutParams(prevParam3);
        tiles[((Integer) tileOrder.get(4)) - 1].setLayoutParams(prevParam4);
        tiles[((Integer) tileOrder.get(5)) - 1].setLayoutParams(prevParam5);
        tiles[((Integer) tileOrder.get(6)) - 1].setLayoutParams(prevParam6);
        tiles[((Integer) tileOrder.get(7)) - 1].setLayoutParams(prevParam7);
        tiles[((Integer) tileOrder.get(8)) - 1].setLayoutParams(prevParam8);
    }
}
