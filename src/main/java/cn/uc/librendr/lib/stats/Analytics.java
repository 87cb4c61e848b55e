package cn.uc.librendr.lib.stats;

import android.content.Context;

import cn.uc.librendr.lib.log.LibLogger;

/**
 * The recording library's usage events (capture attempts, library load failures). No collection
 * address is known, so each event goes to the library's log.
 */
public final class Analytics {
  private static Analytics instance;

  public static synchronized Analytics get(Context context) {
    if (instance == null) {
      instance = new Analytics();
    }
    return instance;
  }

  public void logEvent(String event, String value) {
    LibLogger.info("event %s: %s", event, value);
  }
}
