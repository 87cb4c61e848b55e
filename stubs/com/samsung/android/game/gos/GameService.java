// Stand-in for the Samsung game service (a device's own system service) behind the action
// com.samsung.android.game.tsdk.RalveTiaService: answers the scene service's binder calls, keeps
// the configs it is sent and the callback registered, and sends that callback the device's
// overheat state.
package com.samsung.android.game.gos;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GameService extends Binder {
    private static final String DESCRIPTOR = "com.samsung.android.game.tsdk.IRalveTiaService";

    public static GameService running;

    public final List<String> configs = new ArrayList<>();
    public IBinder callback;
    public int overheat;

    public GameService() {
        running = this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            case 3:
                configs.add(data.readString());
                Log.d("GameService", "config " + configs.get(configs.size() - 1));
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            case 6:
                reply.writeNoException();
                reply.writeFloat(1.0f);
                return true;
            case 8:
                reply.writeNoException();
                reply.writeString("{\"game_overheat\":" + overheat + "}");
                return true;
            case 9:
                callback = data.readStrongBinder();
                Log.d("GameService", "callback registered");
                data.readFloat();
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /** The device's overheat state changes (1 overheated, 0 not) and the callback is told. */
    public static void deviceOverheat(int state) throws RemoteException {
        running.overheat = state;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.samsung.android.game.tsdk.IToTGPACallback");
        data.writeString("{\"game_overheat\":" + state + "}");
        running.callback.transact(1, data, reply, 0);
        data.recycle();
        reply.recycle();
    }
}
