package gsdk.impl.webview.isolate;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps a fullscreen web page above the soft keyboard: the content view is resized to the visible
 * part of the window whenever that part changes (a fullscreen window does not resize by itself).
 */
public class ActivityLayoutHelper {

    private final View content;
    private int lastVisibleHeight;

    private ActivityLayoutHelper(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    public static void attach(Activity activity) {
        new ActivityLayoutHelper(activity);
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int visibleHeight = visible.bottom - visible.top;
        if (visibleHeight != lastVisibleHeight && visibleHeight > 0) {
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.height = visibleHeight;
            content.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
