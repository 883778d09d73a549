/*
 * Counts down on the main looper. A Handler message loop compares the time left against a
 * deadline, calls onTick about once per interval and calls onFinish when the time runs out. For a
 * positive duration, start parks it in pendingRemaining, which is what isPaused reads. resume
 * turns that parked time into a deadline and posts the first message with no delay. For a
 * non-positive duration, start calls onFinish at once. handleMessage and start both lock on the
 * timer object.
 */
package com.allevia.puzzle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {

    public final long initialMillis;
    public final long intervalMillis;
    public boolean autoStart;
    public long remainingMillis;
    /**
     * A non-zero value means time is parked and no deadline is running. resume moves it into
     * remainingMillis and resets it to 0.
     */
    public long pendingRemaining;

    public long deadline;

    public final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountdownTimer.this) {
                long remaining = computeRemaining();
                // When time is up, queued messages are dropped before onFinish, so no stray tick
                // follows it.
                if (remaining <= 0) {
                    cancelTimer();
                    onFinish();
                }
                else if (remaining < intervalMillis) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(1), remaining);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();

                    onTick(remaining);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + intervalMillis - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) {
                        // Example: with interval 1000 and an onTick that takes 2300 ms, delay
                        // starts at -1300, becomes -300, then 700. The next tick therefore lands
                        // back on the interval grid.
                        delay += intervalMillis;
                    }

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };


    public CountdownTimer(long millisInFuture, long countDownInterval, boolean autoStart) {
        remainingMillis = millisInFuture;
        initialMillis = millisInFuture;
        intervalMillis = countDownInterval;
        this.autoStart = autoStart;
    }

    public final void cancelTimer() {
        // A null token removes every queued message of this handler. The time fields keep their
        // values.
        handler.removeCallbacksAndMessages(null);
    }


    public abstract void onFinish();

    // Callback fired on regular interval.
    public abstract void onTick(long millisUntilFinished);


    public final synchronized CountdownTimer start() {
        if (remainingMillis <= 0) {
            onFinish();
        } else {
            pendingRemaining = remainingMillis;
        }
        if (autoStart) {
            resume();
        }
        return this;
    }

    public final boolean isPaused() {
        return pendingRemaining > 0;
    }


    public void resume() {
        if (isPaused()) {
            remainingMillis = pendingRemaining;
            deadline = SystemClock.elapsedRealtime() + remainingMillis;
            handler.sendMessage(handler.obtainMessage(1));
            pendingRemaining = 0;
        }
    }

    public final long computeRemaining() {
        long remaining;
        if (isPaused()) {
            remaining = pendingRemaining;
        } else {
            remaining = deadline - SystemClock.elapsedRealtime();
            if (remaining < 0) {
                remaining = 0;
            }
        }
        return remaining;
    }

}
