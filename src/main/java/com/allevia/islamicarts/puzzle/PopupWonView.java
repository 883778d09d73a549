/*
 * A win popup that inflates its own layout, shows the finish time at once, then after 500 ms
 * counts time and moves on screen through Clock ticks and pops in three stars one after another,
 * each with a sound. Both buttons close the popup through PopupManager and restart play by
 * enabling and clicking Game.resetButton; next first raises Game.level, which is held at 7, and is
 * hidden on level 7. The handler made in the constructor runs the delayed reveal and the star
 * sounds, so it must exist before setGameState is called.
 */
package com.allevia.islamicarts.puzzle;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PopupWonView extends RelativeLayout {
    public TextView timeBarText;
    public TextView scoreBarText;


    public ImageView star1;
    public ImageView star2;
    public ImageView star3;

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that built the
     * view.
     */
    public Handler handler;


    public PopupWonView(Context context) {
        this(context, null);
    }

    public PopupWonView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.popup_won_view, this, true);
        this.timeBarText = findViewById(R.id.time_bar_text);
        this.scoreBarText = findViewById(R.id.score_bar_text);

        this.star1 = findViewById(R.id.star_1);
        this.star2 = findViewById(R.id.star_2);
        this.star3 = findViewById(R.id.star_3);

        final ImageView buttonBack = findViewById(R.id.button_back);
        final ImageView buttonNext = findViewById(R.id.button_next);
        if (Game.level == 7)
            buttonNext.setVisibility(View.GONE);
        setBackgroundResource(R.drawable.level_complete);
        this.handler = new Handler();

        // Back replays the current level: Game.level is left as it is before the reset button is
        // enabled and clicked.
        buttonBack.setOnClickListener(v -> {
            PopupManager.closePopup();
            Game.resetButton.setEnabled(true);
            Game.resetButton.performClick();
        });
        buttonNext.setOnClickListener(v -> {
            PopupManager.closePopup();
            // The level rises before the reset click so the reset sees the next level; at 7 it
            // stays 7.
            if (Game.level < 7) Game.level++;
            Game.resetButton.setEnabled(true);
            Game.resetButton.performClick();
        });
    }

    /**
     * The star count is fixed at three here, whatever the result.
     */
    private void revealResult(GameState gameState) {
        animateCounters(gameState.timeMillis, gameState.moves);
        showStars(3);
    }

    /**
     * Time counts up and moves count down as tickCount nears 1200. timeMillis is in milliseconds:
     * at tick 600 (progress 0.5), with timeMillis 130000 and moves 40, this shows " 01:05" and 20.
     */
    public final void animateCounters(final int timeMillis, final int moves) {
        Clock.getInstance().restart(1200, 35, new Clock.TickListener() {
            @Override
            public void onTick(long tickCount) {
                // progress runs from 0 toward 1 as tickCount approaches 1200.
                float progress = tickCount / 1200f;

                // The product is cast to int before dividing by 1000, so the shown time is whole
                // seconds, truncated.
                int time = (int) (timeMillis * progress) / 1000;
                int timeMinutes = time / 60;
                timeBarText.setText(" " + String.format("%02d", timeMinutes) + ":" + String.format("%02d", time - timeMinutes * 60));
                // Moves count down: with moves 40 at tick 300, progress 0.25 gives 40 - 10 = 30.
                scoreBarText.setText("" + (moves - (int) (moves * progress)) + "");
            }

            @Override
            public void onFinish() {

                // Writes exact final values whatever the last tick was: timeMillis 130000 gives 2
                // minutes 10 seconds, " 02:10", and the score shows the full move count.
                int time = timeMillis;
                int timeSec = (time / 1000) % 60;
                int timeMinutes = (time / 1000) / 60;
                timeBarText.setText(" " + String.format("%02d", 0) + ":" + String.format("%02d", 0));
                timeBarText.setText(" " + String.format("%02d", timeMinutes) + ":" + String.format("%02d", timeSec));
                scoreBarText.setText("" + moves + "");
            }
        });
    }

    /**
     * The set's 600 ms duration applies to all three animators, overriding alpha's 100 ms, and
     * they share the bounce. The same delay holds back the star sound, so it plays as the star
     * starts.
     */
    public final void animateStar(View view, int delay) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        alpha.setDuration(100);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, scaleX, scaleY);
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(600);
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        animatorSet.start();
        handler.postDelayed(() -> Music.playStarSound(), delay);
    }

    /**
     * Counts outside 0 to 3 change nothing. Delays of 0, 600 and 1200 ms start each star as the
     * previous one's 600 ms animation ends.
     */
    public final void showStars(int numberOfStars) {
        switch (numberOfStars) {
            case 0:
                this.star1.setVisibility(View.GONE);
                this.star2.setVisibility(View.GONE);
                this.star3.setVisibility(View.GONE);
                break;
            case 1:
                this.star2.setVisibility(View.GONE);
                this.star3.setVisibility(View.GONE);
                // Alpha 0 keeps the star hidden during any start delay, before the animator
                // applies its first value.
                this.star1.setAlpha(0f);
                animateStar(this.star1, 0);
                break;
            case 2:
                this.star3.setVisibility(View.GONE);
                this.star1.setVisibility(View.VISIBLE);
                this.star1.setAlpha(0f);
                animateStar(this.star1, 0);

                this.star2.setVisibility(View.VISIBLE);
                this.star2.setAlpha(0f);
                animateStar(this.star2, 600);
                break;
            case 3:
                this.star1.setVisibility(View.VISIBLE);
                this.star1.setAlpha(0f);
                animateStar(this.star1, 0);

                this.star2.setVisibility(View.VISIBLE);
                this.star2.setAlpha(0f);
                animateStar(this.star2, 600);

                this.star3.setVisibility(View.VISIBLE);
                this.star3.setAlpha(0f);
                animateStar(this.star3, 1200);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the time first. score holds the time in milliseconds, shown as mm:ss: 125000 gives
     * " 02:05".
     */
    public void setGameState(GameState gameState) {

        // Moves show 0 until the reveal replaces them.
        int time = gameState.score;
        int timeSec = time / 1000 % 60;
        int timeMinutes = time / 1000 / 60;
        this.timeBarText.setText(" " + String.format("%02d", timeMinutes) + ":" + String.format("%02d", timeSec));
        this.scoreBarText.setText("" + 0 + "");
        // The reveal reads timeMillis and moves from gameState, not score.
        handler.postDelayed(() -> revealResult(gameState), 500);
    }
}
