/*
 * Receives status reports from the game service as Binder transaction code 1 carrying a JSON
 * string. Changes in the report's game_overheat value become frequency notifications on
 * SelviLioCallbackList. The stub attaches itself under its descriptor at construction, so
 * queryLocalInterface in the same process returns it directly. The last seen overheat value lives
 * on the object reached through the helper's marker, so repeated reports of the same value do
 * nothing.
 */
package selvilio.aidl;

import app.turbo.callback.SelviLioCallbackList;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import selvilio.service.GameServiceHelper2Callback;
import selvilio.service.GameServiceHelperV2;

import org.json.JSONObject;

public interface ToTgpaCallback extends IInterface {

    abstract class ToTgpaCallbackStub extends Binder implements ToTgpaCallback {
        public ToTgpaCallbackStub() {
            attachInterface(this, "com.samsung.android.game.tencentsdk.IToTGPACallback");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered by writing the descriptor, and any code other than
            // 1 falls through to Binder's default handling.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                }
                // Throws SecurityException before any data is read if the caller's interface token
                // differs from this descriptor.
                data.enforceInterface("com.samsung.android.game.tencentsdk.IToTGPACallback");
                String _arg0 = data.readString();
                // Works only when this stub is a GameServiceHelper2Callback whose helper has its
                // marker set. The lookup runs before the try, so an exception here propagates to
                // the caller.
                GameServiceHelperV2.Marker marker = ((GameServiceHelper2Callback) this).helper.marker;
                // Reacts to a change of the reported overheat state by adjusting the frequency
                if (!TextUtils.isEmpty(_arg0)) {
                    try {
                        // optInt yields 0 when the key is missing or not numeric. With a stored 0,
                        // {"game_overheat":1} notifies 2 and stores 1, and a later
                        // {"game_overheat":0} notifies 0 and stores 0. Any other new value, such
                        // as 2, also notifies 0, and an unchanged value notifies nothing.
                        int overheat = new JSONObject(_arg0).optInt("game_overheat");
                        if (overheat == 1 && marker.helper.overheat != overheat) {
                            SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(2);
                            Log.d("selvilio", "heat: " + overheat);
                            marker.helper.overheat = overheat;
                        } else if (marker.helper.overheat != overheat) {
                            SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(0);
                            Log.d("selvilio", "heat: " + overheat);
                            marker.helper.overheat = overheat;
                        }
                    } catch (Throwable e) {
                        Log.e("selvilio", "res tgpa failed" + e);
                    }
                }
                // Also reached for empty strings and caught failures, so a bad report never comes
                // back to the caller as an exception.
                reply.writeNoException();
                return true;
            }
            reply.writeString("com.samsung.android.game.tencentsdk.IToTGPACallback");
            return true;
        }
    }
}
