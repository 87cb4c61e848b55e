// Stand-in for the Honor/Huawei game service SDK (a device's own service).
package app.gameservice;

import android.os.Bundle;

public interface TurboService {
    boolean checkVersion(String sdkVersion, String minVersion);

    void start(int flag, int scene, int extra);

    void sendParams(Bundle params);

    void updateParams(Bundle params);
}
