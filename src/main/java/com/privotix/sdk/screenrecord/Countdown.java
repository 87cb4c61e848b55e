package com.privotix.sdk.screenrecord;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down on the main looper: onTick every interval with the time left, onFinished when the
 * time is up, onStopCalled when stop() ends it early.
 */
public abstract class Countdown {
    private final long millisInFuture;
    private final long interval;
    private final long delayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - android.os.SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                onFinished();
                return;
            }
            onTick(left);
            handler.postDelayed(this, Math.min(interval, left));
        }
    };

    /** Counts millisInFuture, ticking every interval, starting delayMillis after start(). */
    public Countdown(long millisInFuture, long interval, long delayMillis) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.delayMillis = delayMillis;
    }

    public void start() {
        running = true;
        endTime = android.os.SystemClock.elapsedRealtime() + delayMillis + millisInFuture;
        handler.postDelayed(tick, delayMillis);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (running) {
            running = false;
            onStopCalled();
        }
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinished();

    public abstract void onStopCalled();
}
