package com.privotix.mlsdk.videoplayer.player.multiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The playback controls of one player in the player process. Times are in seconds.
 */
public interface IDemandPlayerBehaviourWrapper extends IInterface {

    String DESCRIPTOR = "com.privotix.mlsdk.videoplayer.player.multiprocess.IDemandPlayerBehaviourWrapper";

    void setUrl(String url) throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void seekTo(double seconds) throws RemoteException;

    void setVolume(float volume) throws RemoteException;

    void setSpeed(float speed) throws RemoteException;

    void setLoop(boolean loop) throws RemoteException;

    double getDuration() throws RemoteException;

    double getTime() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    abstract class Stub extends Binder implements IDemandPlayerBehaviourWrapper {

        static final int TRANSACTION_setUrl = 1;
        static final int TRANSACTION_play = 2;
        static final int TRANSACTION_pause = 3;
        static final int TRANSACTION_stop = 4;
        static final int TRANSACTION_seekTo = 5;
        static final int TRANSACTION_setVolume = 6;
        static final int TRANSACTION_setSpeed = 7;
        static final int TRANSACTION_setLoop = 8;
        static final int TRANSACTION_getDuration = 9;
        static final int TRANSACTION_getTime = 10;
        static final int TRANSACTION_isPlaying = 11;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDemandPlayerBehaviourWrapper asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IDemandPlayerBehaviourWrapper) {
                return (IDemandPlayerBehaviourWrapper) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_setUrl || code > TRANSACTION_isPlaying) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setUrl: setUrl(data.readString()); break;
                case TRANSACTION_play: play(); break;
                case TRANSACTION_pause: pause(); break;
                case TRANSACTION_stop: stop(); break;
                case TRANSACTION_seekTo: seekTo(data.readDouble()); break;
                case TRANSACTION_setVolume: setVolume(data.readFloat()); break;
                case TRANSACTION_setSpeed: setSpeed(data.readFloat()); break;
                case TRANSACTION_setLoop: setLoop(data.readInt() != 0); break;
                case TRANSACTION_getDuration: {
                    double duration = getDuration();
                    reply.writeNoException();
                    reply.writeDouble(duration);
                    return true;
                }
                case TRANSACTION_getTime: {
                    double time = getTime();
                    reply.writeNoException();
                    reply.writeDouble(time);
                    return true;
                }
                default: {
                    boolean playing = isPlaying();
                    reply.writeNoException();
                    reply.writeInt(playing ? 1 : 0);
                    return true;
                }
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IDemandPlayerBehaviourWrapper {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setUrl(String url) throws RemoteException {
                Parcel data = BinderCalls.request(DESCRIPTOR);
                data.writeString(url);
                BinderCalls.call(mRemote, TRANSACTION_setUrl, data).recycle();
            }

            @Override
            public void play() throws RemoteException {
                BinderCalls.call(mRemote, TRANSACTION_play, BinderCalls.request(DESCRIPTOR)).recycle();
            }

            @Override
            public void pause() throws RemoteException {
                BinderCalls.call(mRemote, TRANSACTION_pause, BinderCalls.request(DESCRIPTOR)).recycle();
            }

            @Override
            public void stop() throws RemoteException {
                BinderCalls.call(mRemote, TRANSACTION_stop, BinderCalls.request(DESCRIPTOR)).recycle();
            }

            @Override
            public void seekTo(double seconds) throws RemoteException {
                Parcel data = BinderCalls.request(DESCRIPTOR);
                data.writeDouble(seconds);
                BinderCalls.call(mRemote, TRANSACTION_seekTo, data).recycle();
            }

            @Override
            public void setVolume(float volume) throws RemoteException {
                Parcel data = BinderCalls.request(DESCRIPTOR);
                data.writeFloat(volume);
                BinderCalls.call(mRemote, TRANSACTION_setVolume, data).recycle();
            }

            @Override
            public void setSpeed(float speed) throws RemoteException {
                Parcel data = BinderCalls.request(DESCRIPTOR);
                data.writeFloat(speed);
                BinderCalls.call(mRemote, TRANSACTION_setSpeed, data).recycle();
            }

            @Override
            public void setLoop(boolean loop) throws RemoteException {
                Parcel data = BinderCalls.request(DESCRIPTOR);
                data.writeInt(loop ? 1 : 0);
                BinderCalls.call(mRemote, TRANSACTION_setLoop, data).recycle();
            }

            @Override
            public double getDuration() throws RemoteException {
                Parcel reply = BinderCalls.call(mRemote, TRANSACTION_getDuration, BinderCalls.request(DESCRIPTOR));
                try {
                    return reply.readDouble();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public double getTime() throws RemoteException {
                Parcel reply = BinderCalls.call(mRemote, TRANSACTION_getTime, BinderCalls.request(DESCRIPTOR));
                try {
                    return reply.readDouble();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel reply = BinderCalls.call(mRemote, TRANSACTION_isPlaying, BinderCalls.request(DESCRIPTOR));
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
