// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): display-cutout reading.
package g.ugg.internal;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Reads a window's display cutout.
 */
public class NotchDetector {
    public static class NotchScreenInfo {
        public boolean hasNotch;
        public int safeInsetLeft;
        public int safeInsetTop;
        public int safeInsetRight;
        public int safeInsetBottom;
    }

    public static NotchScreenInfo detect(Window window) {
        NotchScreenInfo info = new NotchScreenInfo();
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return info;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            info.hasNotch = true;
            info.safeInsetLeft = cutout.getSafeInsetLeft();
            info.safeInsetTop = cutout.getSafeInsetTop();
            info.safeInsetRight = cutout.getSafeInsetRight();
            info.safeInsetBottom = cutout.getSafeInsetBottom();
        }
        return info;
    }
}
