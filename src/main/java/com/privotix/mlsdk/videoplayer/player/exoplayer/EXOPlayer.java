/*
 * Wraps a single ExoPlayer whose application looper is the main looper, so its event callbacks
 * arrive on the main thread. Control methods forward to ExoPlayer. A private Player.Listener
 * translates ExoPlayer state, is-playing, error and video-size events into Listener callbacks
 * using the STATE_* and LOAD_STATE_* codes. The same listener caches duration, position and video
 * size in volatile fields, which the getters return without touching the player. While playback
 * runs, a self-reposting 250 ms Runnable keeps the cached position fresh. The expected order is:
 * construct, setListener/setSurface, initWithUrl (which leads to onReady on the first READY), then
 * playback calls. After release, every method is a no-op or returns the last cached value.
 */
package com.privotix.mlsdk.videoplayer.player.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.privotix.mlsdk.videoplayer.player.IVideoPlayer;

/**
 * ExoPlayer-based player engine implementation.
 *
 * Note: Callbacks are invoked on the main thread (Looper.getMainLooper()).
 */
public class EXOPlayer implements IVideoPlayer {

    // Player state constants exposed externally
    public static final int STATE_PREPARED = 1;
    public static final int STATE_PLAYING  = 2;
    public static final int STATE_PAUSE    = 3;
    public static final int STATE_END      = 4;
    /**
     * Only STATE_ERROR carries a real errorCode and message; every other state is sent with 0 and
     * "".
     */
    public static final int STATE_ERROR    = 5;

    /** Loading status constants */
    public static final int LOAD_STATE_IDLE    = 0;
    /**
     * LOADING is sent on ExoPlayer BUFFERING, and IDLE on each READY.
     */
    public static final int LOAD_STATE_LOADING = 1;

    private static final String TAG = "GMVPReplica.EXOPlayer";

    /**
     * Callback interface.
     * All callbacks are already the main thread path.
     */
    public interface Listener {
        /** @param state One of the STATE_* constants. In case of error, errorCode/errorMsg can be used to query details. */
        void onStateChanged(int state, int errorCode, String errorMsg);

        /** Triggered when the video size is acquired for the first time or changes */
        void onVideoSizeChanged(int width, int height);

        /** Triggered when loading begins or completes */
        void onLoadStateChanged(int loadState);

        /** Initialization completed (parameters acquired, can be rendered/played immediately) */
        void onReady(int videoWidth, int videoHeight);
    }

    /**
     * Null after release(); every method checks it first.
     */
    private ExoPlayer mPlayer;
    /**
     * May be null; every callback into it is guarded.
     */
    private Listener mListener;

    // Status cache (written on the main thread, readable from any thread)
    private volatile long mDurationMs = 0L;
    /**
     * Milliseconds. Updated on seekTo, on every is-playing change, and by the 250 ms poll.
     */
    private volatile long mPositionMs = 0L;
    /**
     * Always within 0..1 because setVolume clamps it; getVolume returns it even after release.
     */
    private volatile float mVolume = 1.0f;
    /**
     * Stays 0 until ExoPlayer reports a non-zero video size; the same holds for the height.
     */
    private volatile int mVideoWidth = 0;
    private volatile int mVideoHeight = 0;
    /**
     * Cleared by initWithUrl and set on the first READY that has a listener, so onReady and
     * STATE_PREPARED fire once per data source.
     */
    private boolean mPrepared = false;

    /**
     * Drives only the position poll.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // ---------------------------------------------------------------
    //  Construction
    // ---------------------------------------------------------------

    /** Each instance owns an independent ExoPlayer; does not share static globals.
     *  @param appContext Context object */
    public EXOPlayer(Context appContext) {
        // LoadControl
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        15_000,  // minBufferMs
                        30_000,  // maxBufferMs (maximum pre-cache limit)
                        2_500,   // bufferForPlaybackMs (start threshold)
                        5_000    // bufferForPlaybackAfterRebufferMs
                )
                .setTargetBufferBytes(20 * 1024 * 1024)
                .build();

        // The load control above buffers up to 30 s (minimum 15 s) or about 20 MiB (20*1024*1024 =
        // 20,971,520 bytes). It starts playback after 2.5 s is buffered, and after 5 s following a
        // rebuffer. Setting the main looper ties callbacks and calls to the main thread.
        mPlayer = new ExoPlayer.Builder(appContext)
                .setLooper(Looper.getMainLooper())
                .setLoadControl(loadControl)
                .build();

        // Registered once here; release() removes it.
        mPlayer.addListener(mPlayerListener);
    }

    // ---------------------------------------------------------------
    //  Public setup methods
    // ---------------------------------------------------------------

    public void setListener(Listener listener) {
        // Replaces any earlier listener; null silences all callbacks.
        mListener = listener;
    }

    /** Set the data source and start buffering asynchronously. */
    public void initWithUrl(String url) {
        if (mPlayer == null) return;
        // Reset so that the new source's first READY reports onReady and STATE_PREPARED again.
        mPrepared = false;
        MediaItem item = MediaItem.fromUri(url);
        // setMediaItem replaces any current item. prepare() then loads asynchronously, and the
        // outcome arrives as BUFFERING/READY or as onPlayerError.
        mPlayer.setMediaItem(item);
        mPlayer.prepare();
    }

    /** Attach a Surface */
    public void setSurface(Surface surface) {
        if (mPlayer != null) {
            mPlayer.setVideoSurface(surface);
        }
    }

    // ---------------------------------------------------------------
    //  Playback control (can be called directly from the main thread)
    // ---------------------------------------------------------------

    public void play() {
        if (mPlayer == null) return;
        // After stop() the player is idle and must be prepared again before it can play.
        if (mPlayer.getPlaybackState() == Player.STATE_IDLE && mPlayer.getMediaItemCount() > 0) {
            mPlayer.prepare();
        }
        // A finished video (loop off) is rewound to 0, so play() restarts it from the beginning.
        if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
            mPlayer.seekTo(0);
        }
        // If the player is not READY yet, this only sets play-when-ready, and playback begins once
        // buffering reaches READY.
        mPlayer.play();
    }

    public void pause() {
        if (mPlayer != null) mPlayer.pause();
    }

    public void stop() {
        // The media item is kept, which is what lets play() re-prepare after a stop.
        if (mPlayer != null) mPlayer.stop();
    }

    public void seekTo(long ms) {
        if (mPlayer != null) {
            mPlayer.seekTo(ms);
            // The cache is updated at once because the poll does not run while paused; after
            // seekTo(5000) a paused player still reports 5000.
            mPositionMs = mPlayer.getCurrentPosition();
        }
    }

    /** @param volume 0.0 ~ 1.0 */
    public void setVolume(float volume) {
        // Example: 1.5 becomes 1.0 and -0.2 becomes 0.0.
        mVolume = Math.max(0f, Math.min(1f, volume));
        if (mPlayer != null) mPlayer.setVolume(mVolume);
    }

    public float getVolume() {
        return mVolume;
    }

    public void setSpeed(float speed) {
        if (mPlayer != null) {
            mPlayer.setPlaybackSpeed(speed);
        }
    }

    /** @param loop true: loop infinitely; false: play only once */
    public void setLoop(boolean loop) {
        if (mPlayer != null) {
            // With REPEAT_MODE_ONE the item restarts at its end instead of reaching STATE_ENDED,
            // so onStateChanged(STATE_END) is not sent while looping.
            mPlayer.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    // ---------------------------------------------------------------
    //  Status queries (read cache)
    // ---------------------------------------------------------------

    public long getDuration() {
        // Stays 0 until a playback-state change finds a known duration; C.TIME_UNSET is mapped to
        // 0.
        return mDurationMs;
    }

    public long getCurrentPosition() {
        // The cache is refreshed only on a seek, when playing starts or stops and every 250 ms
        // while playing, so it can lag the true position.
        return mPositionMs;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public boolean isPlaying() {
        // Queries the player live rather than the cache, and returns false once released.
        return mPlayer != null && mPlayer.isPlaying();
    }

    // ---------------------------------------------------------------
    //  Release
    // ---------------------------------------------------------------

    /** Release the player; cannot be used anymore after calling. */
    public void release() {
        if (mPlayer == null) return;
        // The listener is removed before release so that teardown delivers no callbacks to
        // mListener.
        mPlayer.removeListener(mPlayerListener);
        mPlayer.setVideoSurface(null);
        mPlayer.release();
        // Nulling the field turns later calls into no-ops and makes the position poll stop on its
        // next run.
        mPlayer = null;
    }

    // ---------------------------------------------------------------
    //  ExoPlayer listener (callbacks on the main Handler)
    // ---------------------------------------------------------------

    private final Player.Listener mPlayerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (mPlayer == null) return;
            // Duration is refreshed on every playback-state change, because it is often unknown
            // until READY.
            long rawDuration = mPlayer.getDuration();
            mDurationMs = (rawDuration == C.TIME_UNSET) ? 0 : rawDuration;

            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    if (mListener != null) mListener.onLoadStateChanged(LOAD_STATE_LOADING);
                    break;
                case Player.STATE_READY:
                    if (mListener != null) {
                        // READY also follows every rebuffer, so IDLE is reported each time while
                        // mPrepared keeps the following block to once per source.
                        mListener.onLoadStateChanged(LOAD_STATE_IDLE);
                        if (!mPrepared) {
                            mPrepared = true;
                            // Passes the cached size, which is still 0x0 if onVideoSizeChanged has
                            // not arrived yet.
                            mListener.onReady(mVideoWidth, mVideoHeight);
                            mListener.onStateChanged(STATE_PREPARED, 0, "");
                        }
                    }
                    break;
                case Player.STATE_ENDED:
                    // Reached only when repeat mode is off.
                    if (mListener != null) mListener.onStateChanged(STATE_END, 0, "");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (mPlayer != null) {
                // Snapshots the position at each start and stop, so the cache is exact whenever
                // the poll is not running.
                mPositionMs = mPlayer.getCurrentPosition();
            }
            if (mListener != null) {
                // STATE_PAUSE is reported for any transition to not playing, including a pause, a
                // buffering stall, an end or a stop.
                mListener.onStateChanged(isPlaying ? STATE_PLAYING : STATE_PAUSE, 0, "");
            }
            if (isPlaying) {
                // The poll only starts here and ends on its own once playback stops.
                startPositionPoll();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            Log.e(TAG, "ExoPlayer error: " + error.getMessage(), error);
            if (mListener != null) {
                // errorCode is the ExoPlayer PlaybackException code.
                mListener.onStateChanged(STATE_ERROR, error.errorCode, error.getMessage());
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // Zero sizes such as an unknown 0x0 are ignored, so the cached size is never reset to
            // zero.
            if (videoSize.width > 0 && videoSize.height > 0) {
                mVideoWidth  = videoSize.width;
                mVideoHeight = videoSize.height;
                if (mListener != null) {
                    mListener.onVideoSizeChanged(videoSize.width, videoSize.height);
                }
            }
        }

        // Unused callbacks
        @Override public void onTimelineChanged(Timeline timeline, int reason) {}
        @Override public void onIsLoadingChanged(boolean isLoading) {}
        @Override public void onLoadingChanged(boolean isLoading) {}
        @Override public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}
        @Override public void onPlaybackParametersChanged(PlaybackParameters params) {}
        @Override public void onTracksChanged(Tracks tracks) {}
        @Override public void onMediaMetadataChanged(MediaMetadata metadata) {}
        @Override public void onPlaylistMetadataChanged(MediaMetadata metadata) {}
        @Override public void onPositionDiscontinuity(int reason) {}
        @Override public void onVolumeChanged(float volume) {}
        @Override public void onAudioSessionIdChanged(int audioSessionId) {}
        @Override public void onAudioAttributesChanged(AudioAttributes audioAttributes) {}
        @Override public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {}
        @Override public void onRenderedFirstFrame() {}
        @Override public void onMetadata(Metadata metadata) {}
        @Override public void onDeviceInfoChanged(DeviceInfo deviceInfo) {}
        @Override public void onDeviceVolumeChanged(int volume, boolean muted) {}
        @Override public void onEvents(Player player, Player.Events events) {}
        @Override public void onMediaItemTransition(MediaItem item, int reason) {}
        @Override public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // Handled via onIsPlayingChanged
        }
        @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
        @Override public void onPlayerErrorChanged(PlaybackException error) {}
        @Override public void onPlaybackSuppressionReasonChanged(int reason) {}
        @Override public void onRepeatModeChanged(int repeatMode) {}
        @Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
        @Override public void onSeekBackIncrementChanged(long seekBackIncrementMs) {}
        @Override public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {}
        @Override public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}
        @Override public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {}
        @Override public void onSurfaceSizeChanged(int width, int height) {}
        @Override public void onAvailableCommandsChanged(Player.Commands availableCommands) {}
        @Override public void onCues(CueGroup cueGroup) {}
    };

    // ---------------------------------------------------------------
    //  Periodic progress polling (callbacks on the main thread)
    // ---------------------------------------------------------------

    private final Runnable mPositionPoll = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while playing; once paused or released it stops, until
            // onIsPlayingChanged(true) starts it again.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPositionMs = mPlayer.getCurrentPosition();
                mMainHandler.postDelayed(this, 250);
            }
        }
    };

    private void startPositionPoll() {
        // Any pending run is removed first, so repeated play transitions never leave two polls
        // running.
        mMainHandler.removeCallbacks(mPositionPoll);
        mMainHandler.postDelayed(mPositionPoll, 250);
    }
}
