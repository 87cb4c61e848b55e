package cn.uc.librendr.lib.log;

import android.util.Log;

/**
 * The recording library's log: printf-style messages under one tag.
 */
public final class LibLogger {
  private static final String TAG = "librendr";

  public static void d(String format, Object... args) {
    Log.d(TAG, String.format(format, args));
  }

  public static void info(String format, Object... args) {
    Log.i(TAG, String.format(format, args));
  }

  public static void warn(String format, Object... args) {
    Log.w(TAG, String.format(format, args));
  }

  public static void error(String format, Object... args) {
    Log.e(TAG, String.format(format, args));
  }
}
