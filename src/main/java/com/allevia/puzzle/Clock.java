/*
 * Lazily creates the single Clock, whose timer field holds only the latest CountdownTimer. Each
 * startTimer call wraps the caller's listener in a fresh timer, so ticks and the finish reach only
 * the listener of the most recent call.
 */
package com.allevia.puzzle;

/**
 * One shared countdown over {@link CountdownTimer} for the won popup's counters. Starting a new
 * countdown cancels the one before.
 */
public class Clock {
    private static Clock instance;
    private CountdownTimer timer;

    public interface CountdownListener {
        void onTick(long millisUntilFinished);

        void onFinished();
    }

    public static Clock getInstance() {
        if (instance == null) {
            instance = new Clock();
        }
        return instance;
    }

    public void startTimer(long millisInFuture, long countDownInterval, final CountdownListener listener) {
        // The earlier timer is cancelled through cancelTimer before it is replaced; otherwise it
        // could keep calling its own listener next to the new one.
        if (timer != null) {
            timer.cancelTimer();
        }
        timer = new CountdownTimer(millisInFuture, countDownInterval, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                listener.onFinished();
            }
        };
        timer.start();
    }
}
