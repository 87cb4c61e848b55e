// Stand-in for the Huawei iAware system core (a device's own service): counts the events sent.
package android.rms.iaware;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class IAwareSdkCore {
    public static final List<Integer> events = new ArrayList<>();

    public static boolean handleEvent(int type, Parcel data, Parcel reply) {
        events.add(type);
        return true;
    }
}
