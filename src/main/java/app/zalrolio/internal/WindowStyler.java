package app.zalrolio.internal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Styles an RN dialog's window: full screen, transparent, not dimmed.
 */
public class WindowStyler {
    private static final WindowStyler INSTANCE = new WindowStyler();

    public static WindowStyler getInstance() {
        return INSTANCE;
    }

    public void applyStyle(Window window) {
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
