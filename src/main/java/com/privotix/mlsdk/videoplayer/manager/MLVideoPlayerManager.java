/*
 * Keeps one process-wide FloatingPlayerForMLBB and forwards playback, audio and window commands to
 * it. Each command is posted to a main-thread Handler, so callers may use any thread and commands
 * run on the main looper one at a time, in the order they were called. A command called right
 * after init() therefore runs after init's posted task has created the player. Queries do not wait
 * for that queue: they read the current player directly, so a query made just after init() can
 * still see no player and return the zero defaults.
 */
package com.privotix.mlsdk.videoplayer.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privotix.mlsdk.videoplayer.floating.FloatingPlayerForMLBB;

import java.lang.reflect.Field;

/**
 * Mobile Legends video player manager.
 * Holds at most 1 floating player instance at any time (singleton).
 * Player operations are posted to the main thread; queries read the current instance directly.
 */
public class MLVideoPlayerManager {

    private static final String TAG = "MLVPReplica.NVPM";

    /**
     * Sole instance, since the constructor is private.
     */
    public static final MLVideoPlayerManager INSTANCE = new MLVideoPlayerManager();

    /**
     * Every command lambda below runs on this main-looper Handler, in FIFO post order.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that query methods on other threads see an assignment made on the main thread.
     * It is null before init has run, after release, and when construction failed.
     */
    private volatile FloatingPlayerForMLBB mPlayer;

    private MLVideoPlayerManager() {}

    // ---------------------------------------------------------------
    //  Setup
    // ---------------------------------------------------------------

    public void setGameInfo(String gameId, String sdkVer) {
    }

    /**
     * The arguments are captured by the lambda and passed unchanged to the FloatingPlayerForMLBB
     * constructor when the posted task runs.
     */
    public void init(String memoryAddress, String videoId,
                     String directory, int x, int y, int width, int height) {
        mMain.post(() -> {
            // The Activity is looked up when the task runs on the main thread, not when init is
            // called; a null result aborts and keeps any existing player.
            Activity act = getCurrentActivity();
            if (act == null) {
                Log.e(TAG, "init: cannot obtain Activity, aborting");
                return;
            }
            // Release the old one first
            if (mPlayer != null) {
                // The old player is released before the new one is built, so at most one is ever
                // alive.
                mPlayer.release();
                mPlayer = null;
            }
            // mPlayer is already null here, so if the constructor throws it stays null and later
            // commands become silent no-ops until the next successful init.
            try {
                mPlayer = new FloatingPlayerForMLBB(act, memoryAddress, videoId, directory, x, y, width, height);
            } catch (Exception e) {
                Log.e(TAG, "init failed: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Posted like every other command, so commands queued before release still reach the old
     * player and any queued after it find null.
     */
    public void release() {
        mMain.post(() -> {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        });
    }

    // ---------------------------------------------------------------
    //  Core playback
    // ---------------------------------------------------------------

    public void play() {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.play();
        });
    }

    public void pause() {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.pause();
        });
    }

    public void stop() {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.stop();
        });
    }

    /**
     * Position in seconds; the value is handed to the player unchanged.
     */
    public void seekTo(double sec) {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.seekTo(sec);
        });
    }

    // ---------------------------------------------------------------
    //  Audio / speed / loop
    // ---------------------------------------------------------------

    public void setVolume(float vol) {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.setVolume(vol);
        });
    }

    public float getCurrentVolume() {
        // Copied to a local first so the null check and the call use the same instance, even if
        // the main thread nulls mPlayer in between.
        FloatingPlayerForMLBB p = mPlayer;
        return p != null ? p.getCurrentVolume() : 0f;
    }

    public void setSpeed(float speed) {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.setSpeed(speed);
        });
    }

    public void setLoop(boolean loop) {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.setLoop(loop);
        });
    }

    // ---------------------------------------------------------------
    //  Queries
    // ---------------------------------------------------------------

    public double getDuration() {
        FloatingPlayerForMLBB p = mPlayer;
        return p != null ? p.getDuration() : 0;
    }

    public double getTime() {
        FloatingPlayerForMLBB p = mPlayer;
        return p != null ? p.getTime() : 0;
    }

    public int[] getLocationArray() {
        FloatingPlayerForMLBB p = mPlayer;
        // Without a player, a new all-zero four-element array is returned.
        return p != null ? p.getLocationArray() : new int[]{0, 0, 0, 0};
    }

    // ---------------------------------------------------------------
    //  Window management
    // ---------------------------------------------------------------

    public void showFullscreen() {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.showFullscreen();
        });
    }

    public void showFloating() {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.showWindow();
        });
    }

    public void close() {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.close();
        });
    }

    public void setWindowChangeTypeHide(boolean onGameThreadHide) {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.setWindowChangeTypeHide(onGameThreadHide);
        });
    }

    public void setWindowChangeTypePosition(int toSec, int durationSec) {
        mMain.post(() -> {
            if (mPlayer != null) mPlayer.setWindowChangeTypePosition(toSec, durationSec);
        });
    }

    // ---------------------------------------------------------------
    //  Helpers
    // ---------------------------------------------------------------

    /**
     * Reflects UnityPlayer.currentActivity to obtain the main Activity.
     * Never does an import of UnityPlayer, avoiding a hard dependency.
     */
    private static Activity getCurrentActivity() {
        try {
            // Looked up by name at run time. Any failure, including an absent class, a missing
            // field, or a value that is not an Activity (ClassCastException), is caught and yields
            // null.
            Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
            Field fld = cls.getField("currentActivity");
            // get(null) reads a static field, so no UnityPlayer instance is needed.
            return (Activity) fld.get(null);
        } catch (Exception e) {
            Log.e(TAG, "getCurrentActivity failed: " + e.getMessage());
            return null;
        }
    }
}
