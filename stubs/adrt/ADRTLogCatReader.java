// Stand-in for the on-device IDE's log helper (adrt.ADRTLogCatReader), which streams the app's
// logcat to the IDE that built it. No IDE is attached here: it only takes note of the call.
package adrt;

import android.content.Context;
import android.util.Log;

public class ADRTLogCatReader {
    public static void onContext(Context context, String ide) {
        Log.d("ADRTLogCatReader", "no IDE log reader (" + ide + ") for " + context.getPackageName());
    }
}
