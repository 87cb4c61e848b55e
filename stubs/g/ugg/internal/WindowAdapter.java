// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): cutout-mode window setup.
package g.ugg.internal;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a page's window draw into the notch area, as the game does.
 */
public class WindowAdapter {
    private static final WindowAdapter INSTANCE = new WindowAdapter();

    public static WindowAdapter getInstance() {
        return INSTANCE;
    }

    public void adapt(Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }
}
