package gsdk.impl.webview.isolate;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen size helpers for the notch handling in ConcaveScreenUtils.
 */
public class ScreenUtils {

    /**
     * Height used for a notch whose real size is unknown: the status bar height, in px.
     */
    public static float getDefaultNotchHeight(Context context) {
        return ConcaveScreenUtils.getStatusBarHeight(context);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
