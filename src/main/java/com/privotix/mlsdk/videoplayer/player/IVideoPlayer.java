package com.privotix.mlsdk.videoplayer.player;

import android.view.Surface;

import com.privotix.mlsdk.videoplayer.player.exoplayer.EXOPlayer;

/**
 * Player engine abstraction layer.
 * Currently provides only the EXOPlayer implementation.
 */
public interface IVideoPlayer {

    void setListener(EXOPlayer.Listener listener);

    void setSurface(Surface surface);

    /** Set the data source (URL or local path) and start buffering asynchronously. */
    void initWithUrl(String url);

    void play();

    void pause();

    void stop();

    /**
     * Takes milliseconds, unlike the manager's seekTo, which takes seconds.
     */
    void seekTo(long ms);

    void setVolume(float volume);

    float getVolume();

    void setSpeed(float speed);

    void setLoop(boolean loop);

    /**
     * Duration and position are both in milliseconds.
     */
    long getDuration();

    long getCurrentPosition();

    boolean isPlaying();

    /** Release all resources; the engine cannot be reused after this call. */
    void release();
}
