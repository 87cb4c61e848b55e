// Stand-in for the mod menu service, whose floating menu, features and expiry date come from the
// native library FOXY that is not in the project. A Service that MainActivity can start and that
// shows nothing of its own; Kapan() answers the expiry date in its "dd-MM-yyyy_link" form, a date
// already past, so that MainActivity's expiry check shows its dialog.
package uk.ixtevio.modmenu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FloatingModMenuService extends Service {
    public static String Kapan() {
        return "01-01-2024_https://t.me/example_channel";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
