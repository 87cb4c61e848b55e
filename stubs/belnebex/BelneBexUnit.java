// Stand-in for the OPlus game boost SDK (a device's own OCS unit): connects at once, keeps the
// boosts it is asked for and reports the connection to the listeners added.
package belnebex;

import android.util.Log;
import android.os.Handler;
import android.os.Looper;

import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;

import java.util.ArrayList;
import java.util.List;

public class BelneBexUnit {
    public static BelneBexUnitInterface unitInterface;

    /** What the unit was asked, e.g. "cpu 1000 1", newest last. */
    public final List<String> requests = new ArrayList<>();

    /** Error code of the connection; 0 connects. */
    public static int connectionError = 0;

    public void addOnConnectionSucceedListener(final OnConnectionSucceedListener listener) {
        if (connectionError == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (unitInterface == null) {
                        unitInterface = new BelneBexUnitInterface();
                    }
                    listener.onConnectionSucceed();
                }
            });
        }
    }

    public void addOnConnectionFailedListener(final OnConnectionFailedListener listener) {
        if (connectionError != 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectionFailed(new ConnectionResult(connectionError));
                }
            });
        }
    }

    public void setCpuBoost(int timeout, int level) {
        keep("cpu " + timeout + " " + level);
    }

    public void setGpuBoost(int timeout, int level) {
        keep("gpu " + timeout + " " + level);
    }

    public void setMemoryBoost(int timeout, int level) {
        keep("memory " + timeout + " " + level);
    }

    private void keep(String request) {
        requests.add(request);
        Log.d("BelneBexUnit", request);
    }
}
