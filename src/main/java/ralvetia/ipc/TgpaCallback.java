/*
 * Receives overheat reports from a remote service through a binder callback and turns changes in
 * the reported state into frequency notifications. Transaction 1 carries a JSON string. Its
 * overheat value is compared with the value stored on the owning helper, and a notification goes
 * out only when the two differ, after which the new value is stored. The descriptor query is
 * answered with the descriptor, and every other code goes to Binder's default handling.
 */
package ralvetia.ipc;

import app.turbo.callback.SelviLioCallbackList;
import selvilio.service.GameServiceHelper;
import selvilio.service.GameServiceHelperCallback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

    public interface TgpaCallback extends IInterface {
        abstract class TgpaCallbackStub extends Binder implements TgpaCallback {
            public TgpaCallbackStub() {
                // Registering the descriptor lets queryLocalInterface return this object to
                // in-process callers instead of a proxy.
                attachInterface(this, "com.samsung.android.game.tsdk.IToTGPACallback");
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this;
            }

            @Override // android.os.Binder
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                String descriptor = "com.samsung.android.game.tsdk.IToTGPACallback";
                if (code != 1) {
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(descriptor);
                    return true;
                }
                data.enforceInterface(descriptor);
                String report = data.readString();

                // Every stub must be a GameServiceHelperCallback, because the cast fails for any
                // other subclass.
                GameServiceHelper.Marker marker  = ((GameServiceHelperCallback) this).helper.marker;
                if (!TextUtils.isEmpty(report)) {
                    try {
                        JSONObject jsonObject = new JSONObject(report);
                        // A missing key gives 0, so {} counts as state 0. Example: with 0 stored,
                        // {"game_overheat":1} notifies 2 and stores 1, a repeat of it does
                        // nothing, and a later {} notifies 0 and stores 0. Any other new value,
                        // such as 2, also notifies 0.
                        int state = jsonObject.optInt("game_overheat");
                        if (state == 1 && (marker.helper.overheat != state)) {
                            SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(2);
                            Log.d("selvilio", "heat: " + state);
                            marker.helper.overheat = state;
                        } else if (marker.helper.overheat != state) {
                            SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(0);

                            Log.d("selvilio", "heat: " + state);
                            marker.helper.overheat = state;
                        }
                    } catch (Throwable e) {
                        // Malformed JSON is logged and swallowed. The stored state stays as it
                        // was, and the caller still gets a normal reply.
                        Log.e("selvilio", "res tgpa failed" + e);
                    }
                }

                reply.writeNoException();
                return true;
            }
        }
    }
