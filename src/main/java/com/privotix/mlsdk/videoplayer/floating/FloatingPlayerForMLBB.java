package com.privotix.mlsdk.videoplayer.floating;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privotix.mlsdk.videoplayer.R;
import com.privotix.mlsdk.videoplayer.player.IVideoPlayer;
import com.privotix.mlsdk.videoplayer.player.exoplayer.EXOPlayer;

import java.io.File;

/**
 * The game's floating video player: one EXOPlayer shown through MultiformFloatingManager as a
 * draggable window or full screen, with the switch and close icons over each form. The video is
 * the file videoId in directory, or videoId itself when that names no file (a URL). Times are in
 * seconds.
 */
public class FloatingPlayerForMLBB {
    private static final String TAG = "MLVPReplica.FPM";

    private final IVideoPlayer mPlayer;
    private final MultiformFloatingManager mManager;

    public FloatingPlayerForMLBB(Activity activity, String memoryAddress, String videoId,
                                 String directory, int x, int y, int width, int height) {
        Log.d(TAG, "init, memoryAddress: " + memoryAddress + ", videoId: " + videoId + ", directory: " + directory);
        mPlayer = new EXOPlayer(activity.getApplicationContext());
        mManager = new MultiformFloatingManager(activity, mPlayer, x, y, width, height);
        mManager.setOverlayView(MultiformFloatingManager.FORM_TYPE_WINDOW,
                icon(activity, R.drawable.mlvideoplayer_ic_window_show_fullscreen, Gravity.CENTER,
                        v -> showFullscreen()));
        mManager.setCloseView(MultiformFloatingManager.FORM_TYPE_WINDOW,
                icon(activity, R.drawable.mlvideoplayer_ic_window_close, Gravity.TOP | Gravity.RIGHT, v -> close()));
        mManager.setOverlayView(MultiformFloatingManager.FORM_TYPE_FULLSCREEN,
                icon(activity, R.drawable.mlvideoplayer_ic_fullscreen_show_window, Gravity.CENTER,
                        v -> showWindow()));
        mManager.setCloseView(MultiformFloatingManager.FORM_TYPE_FULLSCREEN,
                icon(activity, R.drawable.mlvideoplayer_ic_fullscreen_close, Gravity.TOP | Gravity.RIGHT, v -> close()));
        mPlayer.setListener(new EXOPlayer.Listener() {
            @Override
            public void onStateChanged(int state, int errorCode, String errorMsg) {
                Log.d(TAG, "state " + state + " " + errorCode + " " + errorMsg);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                mManager.onVideoSizeChanged(width, height);
            }

            @Override
            public void onLoadStateChanged(int loadState) {
                if (loadState == EXOPlayer.LOAD_STATE_LOADING) {
                    mManager.showLoading();
                } else {
                    mManager.hideLoading();
                }
            }

            @Override
            public void onReady(int videoWidth, int videoHeight) {
                mManager.onVideoSizeChanged(videoWidth, videoHeight);
            }
        });
        File file = directory == null ? null : new File(directory, videoId);
        mPlayer.initWithUrl(file != null && file.exists() ? Uri.fromFile(file).toString() : videoId);
    }

    private static View icon(Activity activity, int drawable, int gravity, View.OnClickListener onClick) {
        ImageView icon = new ImageView(activity);
        icon.setImageResource(drawable);
        icon.setOnClickListener(onClick);
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        icon.setLayoutParams(new FrameLayout.LayoutParams(size, size, gravity));
        return icon;
    }

    public void release() {
        mManager.release();
    }

    public void play() {
        mPlayer.play();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void seekTo(double seconds) {
        mPlayer.seekTo((long) (seconds * 1000));
    }

    public void setVolume(float volume) {
        mPlayer.setVolume(volume);
    }

    public float getCurrentVolume() {
        return mPlayer.getVolume();
    }

    public void setSpeed(float speed) {
        mPlayer.setSpeed(speed);
    }

    public void setLoop(boolean loop) {
        mPlayer.setLoop(loop);
    }

    public double getDuration() {
        return mPlayer.getDuration() / 1000.0;
    }

    public double getTime() {
        return mPlayer.getCurrentPosition() / 1000.0;
    }

    public int[] getLocationArray() {
        return mManager.getLocationArray();
    }

    public void showFullscreen() {
        mManager.switchTo(MultiformFloatingManager.FORM_TYPE_FULLSCREEN);
    }

    public void showWindow() {
        mManager.switchTo(MultiformFloatingManager.FORM_TYPE_WINDOW);
    }

    /** Closes the shown form; the player stays, paused, until release. */
    public void close() {
        mManager.dismissAll(MultiformFloatingManager.DISMISS_REASON_PROGRAMMATIC);
    }

    public void setWindowChangeTypeHide(boolean hide) {
        View window = windowView();
        if (window instanceof WindowPlayerView) {
            ((WindowPlayerView) window).setHide(hide);
        }
    }

    /** Moves the window form to (x, y). */
    public void setWindowChangeTypePosition(int x, int y) {
        View window = windowView();
        if (window instanceof WindowPlayerView) {
            ((WindowPlayerView) window).setPosition(x, y);
        }
    }

    private View windowView() {
        return mManager.getFormView(MultiformFloatingManager.FORM_TYPE_WINDOW);
    }
}
