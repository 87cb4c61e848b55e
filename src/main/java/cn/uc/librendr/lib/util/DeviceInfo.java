package cn.uc.librendr.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Device facts the capturer and renderer size themselves by.
 */
public final class DeviceInfo {
  /**
   * The process's memory: {heap in use, heap limit} in bytes. The heap limit (128, 192 MB ...)
   * picks the capture resolution and frame rate.
   */
  public static long[] getMemoryInfo() {
    Runtime runtime = Runtime.getRuntime();
    return new long[]{runtime.totalMemory() - runtime.freeMemory(), runtime.maxMemory()};
  }

  /** The display's {width, height} in pixels. */
  public static int[] getDisplaySize(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return new int[]{metrics.widthPixels, metrics.heightPixels};
  }
}
