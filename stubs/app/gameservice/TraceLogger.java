// Stand-in for the Honor/Huawei game service SDK (a device's own service): its trace log.
package app.gameservice;

import android.util.Log;

public class TraceLogger {
    public void log(String message) {
        Log.d("GameSession", message);
    }
}
