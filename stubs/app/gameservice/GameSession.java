// Stand-in for the Honor/Huawei game service SDK (a device's own service): registers the game,
// keeps the scenes and parameters it is sent.
package app.gameservice;

import android.util.Log;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GameSession implements TurboService {
    public static final Object LOCK = new Object();
    public static GameSession instance;

    /** The service's own version; the SDK version must not be newer. */
    public static String serviceVersion = "1.0.0";

    public boolean registered;
    public TraceLogger logger = new TraceLogger();
    public String gameName = "game";
    public final List<String> requests = new ArrayList<>();

    @Override
    public boolean checkVersion(String sdkVersion, String minVersion) {
        registered = compare(sdkVersion, minVersion) >= 0 && compare(serviceVersion, sdkVersion) >= 0;
        logger.log("registerGame:" + gameName + " " + registered);
        return registered;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    @Override
    public void start(int flag, int scene, int extra) {
        keep("start " + flag + " " + scene + " " + extra);
    }

    @Override
    public void sendParams(Bundle params) {
        keep("send " + params);
    }

    @Override
    public void updateParams(Bundle params) {
        keep("update " + params);
    }

    private void keep(String request) {
        requests.add(request);
        Log.d("GameSession", request);
    }
}
