/*
 * Implements IVideoPlayer by driving a player that lives in another process through Binder. The
 * constructor binds to the player service. Once it connects, onServiceReady creates a remote
 * player tagged with a short random id, fetches its behaviour interface, registers mRemoteListener
 * and then replays the calls that arrived before that point. Until mRemotePlayer is set,
 * runOrDefer queues commands in mPendingActions in call order. Remote events arrive on Binder
 * threads and are posted to the main thread before they reach the EXOPlayer.Listener. The getters
 * query the remote side and fall back to a cached value, or false, when it is absent or the call
 * fails.
 */
package com.privotix.mlsdk.videoplayer.player.multiprocess;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import com.privotix.mlsdk.videoplayer.player.IVideoPlayer;
import com.privotix.mlsdk.videoplayer.player.exoplayer.EXOPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LocalDemandPlayer implements IVideoPlayer {

    private static final String TAG = "GMVPReplica.LDP";

    // ---------------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------------

    private final Handler                  mMainHandler    = new Handler(Looper.getMainLooper());
    /**
     * Holds commands issued before the remote player exists, in call order; onServiceReady takes
     * them all out of the list before running them.
     */
    private final List<Runnable>           mPendingActions = new ArrayList<>();
    private final ServiceConnector         mConnector;

    /**
     * Set in onServiceReady and cleared on disconnect, on failure or on release; runOrDefer uses a
     * non-null mRemotePlayer as the signal that commands may run now.
     */
    private IPlayerService              mService;
    private IDemandPlayerWrapper        mRemotePlayer;
    private IDemandPlayerBehaviourWrapper mRemoteBehaviour;
    private EXOPlayer.Listener             mListener;

    /**
     * Hold the last values read from the remote side and are returned when it is unreachable; they
     * are volatile so that a read from another thread sees the latest write.
     */
    private volatile long  mCachedDurationMs  = 0;
    private volatile long  mCachedPositionMs  = 0;
    /**
     * Starts at 1.0 and is updated on every setVolume call, even before that call reaches the
     * remote player, so getVolume never needs a Binder round trip.
     */
    private volatile float mCachedVolume      = 1.0f;

    public LocalDemandPlayer(Context context) {
        // The first eight characters of a random UUID, for example 3f2a9c1e from
        // 3f2a9c1e-7b4d-..., are passed to createDemandPlayer once the service connects.
        final String sid = UUID.randomUUID().toString().substring(0, 8);
        mConnector = new ServiceConnector(new ServiceConnector.Callback() {
            @Override
            public void onConnected(IPlayerService service) {
                mService = service;
                onServiceReady(sid);
            }

            @Override
            public void onDisconnected() {
                Log.w(TAG, "Service disconnected unexpectedly");
                // With the references dropped, later commands go back into the pending queue, and
                // they are flushed only if onServiceReady runs again.
                mRemotePlayer   = null;
                mRemoteBehaviour = null;
                if (mListener != null) {
                    // Reports the loss to the listener on the main thread as a state change with
                    // fixed values.
                    mMainHandler.post(() -> mListener.onStateChanged(5, -1,
                            "player subprocess died"));
                }
            }
        });
        // Binding starts at once, but the remote player is created only later, in onServiceReady.
        mConnector.connect(context.getApplicationContext());
    }

    // ---------------------------------------------------------------------------
    // IVideoPlayer – life cycle
    // ---------------------------------------------------------------------------

    @Override
    public void setListener(EXOPlayer.Listener listener) {
        mListener = listener;
    }

    /**
     * Runs the action now when the remote player exists and otherwise queues it for
     * onServiceReady, so callers can issue commands right after construction.
     */
    private void runOrDefer(Runnable action) {
        if (mRemotePlayer != null) {
            action.run();
        } else {
            mPendingActions.add(action);
        }
    }

    @Override
    public void initWithUrl(String url) {
        runOrDefer(() -> {
            try {
                mRemoteBehaviour.setUrl(url);
            } catch (RemoteException e) {
                Log.e(TAG, "setUrl failed", e);
            }
        });
    }

    @Override
    public void setSurface(Surface surface) {
        runOrDefer(() -> {
            try {
                mRemotePlayer.setSurface(surface);
            } catch (RemoteException e) {
                Log.e(TAG, "setSurface failed", e);
            }
        });
    }

    @Override
    public void play() {
        runOrDefer(() -> {
            try {
                mRemoteBehaviour.play();
            } catch (RemoteException e) {
                Log.e(TAG, "play failed", e);
            }
        });
    }

    @Override
    public void pause() {
        runOrDefer(() -> {
            try {
                mRemoteBehaviour.pause();
            } catch (RemoteException e) {
                Log.e(TAG, "pause failed", e);
            }
        });
    }

    @Override
    public void stop() {
        runOrDefer(() -> {
            try {
                mRemoteBehaviour.stop();
            } catch (RemoteException e) {
                Log.e(TAG, "stop failed", e);
            }
        });
    }

    @Override
    public void seekTo(long positionMs) {
        runOrDefer(() -> {
            try {
                // Converts milliseconds to the seconds the remote side takes, for example 1500 ms
                // becomes 1.5.
                mRemoteBehaviour.seekTo(positionMs / 1000.0);
            } catch (RemoteException e) {
                Log.e(TAG, "seekTo failed", e);
            }
        });
    }

    @Override
    public void setVolume(float volume) {
        mCachedVolume = volume;
        runOrDefer(() -> {
            try {
                mRemoteBehaviour.setVolume(volume);
            } catch (RemoteException e) {
                Log.e(TAG, "setVolume failed", e);
            }
        });
    }

    @Override
    public float getVolume() {
        return mCachedVolume;
    }

    @Override
    public void setSpeed(float speed) {
        runOrDefer(() -> {
            try {
                mRemoteBehaviour.setSpeed(speed);
            } catch (RemoteException e) {
                Log.e(TAG, "setSpeed failed", e);
            }
        });
    }

    @Override
    public void setLoop(boolean loop) {
        runOrDefer(() -> {
            try {
                mRemoteBehaviour.setLoop(loop);
            } catch (RemoteException e) {
                Log.e(TAG, "setLoop failed", e);
            }
        });
    }

    @Override
    public long getDuration() {
        // Reads the field once into a local, so a concurrent clear cannot null it between the
        // check and the call.
        IDemandPlayerBehaviourWrapper behaviour = mRemoteBehaviour;
        if (behaviour != null) {
            try {
                // The remote duration comes in seconds; multiplying by 1000 and casting truncates,
                // so 12.3456 s gives 12345 ms. On failure the previous cached value is returned.
                mCachedDurationMs = (long) (behaviour.getDuration() * 1000.0);
            } catch (RemoteException ignored) {}
        }
        return mCachedDurationMs;
    }

    @Override
    public long getCurrentPosition() {
        IDemandPlayerBehaviourWrapper behaviour = mRemoteBehaviour;
        if (behaviour != null) {
            try {
                // Uses the same conversion as getDuration, for example 2.5 s becomes 2500 ms.
                mCachedPositionMs = (long) (behaviour.getTime() * 1000.0);
            } catch (RemoteException ignored) {}
        }
        return mCachedPositionMs;
    }

    @Override
    public boolean isPlaying() {
        IDemandPlayerBehaviourWrapper behaviour = mRemoteBehaviour;
        if (behaviour != null) {
            try {
                // Nothing is cached here, unlike in the other getters, so an absent or failing
                // remote reads as not playing.
                return behaviour.isPlaying();
            } catch (RemoteException ignored) {}
        }
        return false;
    }

    @Override
    public void release() {
        try {
            IDemandPlayerWrapper player = mRemotePlayer;
            if (player != null) {
                // Unregisters mRemoteListener before asking the remote player to release itself.
                player.removeStateListener(mRemoteListener);
                mRemotePlayer.release();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "remote release failed", e);
        }
        // Cleared whether or not the remote calls succeeded, so any later command is queued rather
        // than sent.
        mRemotePlayer = null;
        mRemoteBehaviour = null;
        // Ends the binding; this class calls connect only from its constructor, so it does not
        // bind again.
        mConnector.disconnect();
    }

    // ---------------------------------------------------------------------------
    // Private
    // ---------------------------------------------------------------------------

    private void onServiceReady(String sid) {
        try {
            // The behaviour interface and the listener registration both come from the newly
            // created player, and the queue is flushed only after both references are set, because
            // queued actions use either one.
            mRemotePlayer   = mService.createDemandPlayer(sid);
            mRemoteBehaviour = mRemotePlayer.getDemandBehaviour();
            mRemotePlayer.addStateListener(mRemoteListener);

            // Flush pending actions
            List<Runnable> actions = new ArrayList<>(mPendingActions);
            // Clearing before the loop, with the actions held in a copy, means the loop never
            // iterates a list that is being changed.
            mPendingActions.clear();
            for (Runnable action : actions) {
                action.run();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "onServiceReady failed", e);
            // On a remote failure both references are reset, so later commands are queued again;
            // actions already taken out of the queue are not put back.
            mRemotePlayer   = null;
            mRemoteBehaviour = null;
        }
    }

    // ---------------------------------------------------------------------------
    // Remote listener → EXOPlayer.Listener (on main thread)
    // ---------------------------------------------------------------------------

    private final IPlayerStateListenerWrapper.Stub mRemoteListener = new IPlayerStateListenerWrapper.Stub() {

        @Override
        public void onReady(int videoWidth, int videoHeight) {
            // These methods run on Binder threads when the service process calls them. Posting
            // moves each event to the main thread, and mListener is read at delivery time, so a
            // listener set after the event was posted still receives it.
            mMainHandler.post(() -> {
                if (mListener != null) mListener.onReady(videoWidth, videoHeight);
            });
        }

        @Override
        public void onPlayerStateChanged(int playWhenReady, int playbackState, String description) {
            mMainHandler.post(() -> {
                if (mListener != null) mListener.onStateChanged(playWhenReady, playbackState, description);
            });
        }

        @Override
        public void onLoadStateChanged(int stateValue) {
            mMainHandler.post(() -> {
                if (mListener != null) mListener.onLoadStateChanged(stateValue);
            });
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            mMainHandler.post(() -> {
                if (mListener != null) mListener.onVideoSizeChanged(videoWidth, videoHeight);
            });
        }
    };
}
