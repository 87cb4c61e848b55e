// Stand-in for vivo's vturbo SDK (a device's own service): the service's callback.
package com.vivo.vturbo;

import android.os.Bundle;

public interface CallBack {
    void onCallBack(int flag, Bundle bundle);
}
