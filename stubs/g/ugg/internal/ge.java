// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): screen size and px-to-dp.
package g.ugg.internal;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of an activity and pixel to dp conversion.
 */
public class ge {
    /** {width, height} in pixels. */
    public static int[] d(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** Pixels to dp. */
    public static int a(Activity activity, int px) {
        return Math.round(px / activity.getResources().getDisplayMetrics().density);
    }
}
