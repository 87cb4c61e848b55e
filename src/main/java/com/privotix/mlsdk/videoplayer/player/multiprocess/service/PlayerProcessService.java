package com.privotix.mlsdk.videoplayer.player.multiprocess.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.Surface;

import com.privotix.mlsdk.videoplayer.player.exoplayer.EXOPlayer;
import com.privotix.mlsdk.videoplayer.player.multiprocess.IDemandPlayerBehaviourWrapper;
import com.privotix.mlsdk.videoplayer.player.multiprocess.IDemandPlayerWrapper;
import com.privotix.mlsdk.videoplayer.player.multiprocess.IPlayerService;
import com.privotix.mlsdk.videoplayer.player.multiprocess.IPlayerStateListenerWrapper;

/**
 * Hosts the players of LocalDemandPlayer in the player process: one EXOPlayer per
 * createDemandPlayer call. Binder calls are handed to the main looper, which owns each player;
 * the players' events go back to the listeners the callers added.
 */
public class PlayerProcessService extends Service {

    private final Handler mMain = new Handler(Looper.getMainLooper());

    private final IPlayerService.Stub mBinder = new IPlayerService.Stub() {
        @Override
        public IDemandPlayerWrapper createDemandPlayer(String sid) {
            return new DemandPlayer();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final class DemandPlayer extends IDemandPlayerWrapper.Stub {
        private final RemoteCallbackList<IPlayerStateListenerWrapper> mListeners = new RemoteCallbackList<>();
        private volatile EXOPlayer mPlayer;
        private volatile boolean mPlaying;

        DemandPlayer() {
            mMain.post(() -> {
                mPlayer = new EXOPlayer(getApplicationContext());
                mPlayer.setListener(new EXOPlayer.Listener() {
                    @Override
                    public void onStateChanged(int state, int errorCode, String errorMsg) {
                        if (state == EXOPlayer.STATE_PLAYING || state == EXOPlayer.STATE_PAUSE) {
                            mPlaying = state == EXOPlayer.STATE_PLAYING;
                        }
                        broadcast(l -> l.onPlayerStateChanged(state, errorCode, errorMsg));
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height) {
                        broadcast(l -> l.onVideoSizeChanged(width, height));
                    }

                    @Override
                    public void onLoadStateChanged(int loadState) {
                        broadcast(l -> l.onLoadStateChanged(loadState));
                    }

                    @Override
                    public void onReady(int videoWidth, int videoHeight) {
                        broadcast(l -> l.onReady(videoWidth, videoHeight));
                    }
                });
            });
        }

        private void broadcast(ListenerCall call) {
            for (int i = mListeners.beginBroadcast() - 1; i >= 0; i--) {
                try {
                    call.on(mListeners.getBroadcastItem(i));
                } catch (RemoteException e) {
                    // the listener's process is gone; the list drops it
                }
            }
            mListeners.finishBroadcast();
        }

        private void onPlayer(PlayerCall call) {
            mMain.post(() -> {
                if (mPlayer != null) {
                    call.on(mPlayer);
                }
            });
        }

        @Override
        public void setSurface(Surface surface) {
            onPlayer(p -> p.setSurface(surface));
        }

        @Override
        public IDemandPlayerBehaviourWrapper getDemandBehaviour() {
            return mBehaviour;
        }

        @Override
        public void addStateListener(IPlayerStateListenerWrapper listener) {
            mListeners.register(listener);
        }

        @Override
        public void removeStateListener(IPlayerStateListenerWrapper listener) {
            mListeners.unregister(listener);
        }

        @Override
        public void release() {
            mListeners.kill();
            mMain.post(() -> {
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
            });
        }

        private final IDemandPlayerBehaviourWrapper.Stub mBehaviour = new IDemandPlayerBehaviourWrapper.Stub() {
            @Override public void setUrl(String url) { onPlayer(p -> p.initWithUrl(url)); }
            @Override public void play() { onPlayer(EXOPlayer::play); }
            @Override public void pause() { onPlayer(EXOPlayer::pause); }
            @Override public void stop() { onPlayer(EXOPlayer::stop); }
            @Override public void seekTo(double seconds) { onPlayer(p -> p.seekTo((long) (seconds * 1000))); }
            @Override public void setVolume(float volume) { onPlayer(p -> p.setVolume(volume)); }
            @Override public void setSpeed(float speed) { onPlayer(p -> p.setSpeed(speed)); }
            @Override public void setLoop(boolean loop) { onPlayer(p -> p.setLoop(loop)); }

            @Override
            public double getDuration() {
                EXOPlayer player = mPlayer;
                return player != null ? player.getDuration() / 1000.0 : 0;
            }

            @Override
            public double getTime() {
                EXOPlayer player = mPlayer;
                return player != null ? player.getCurrentPosition() / 1000.0 : 0;
            }

            @Override
            public boolean isPlaying() {
                return mPlaying;
            }
        };
    }

    private interface ListenerCall {
        void on(IPlayerStateListenerWrapper listener) throws RemoteException;
    }

    private interface PlayerCall {
        void on(EXOPlayer player);
    }
}
