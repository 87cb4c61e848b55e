/*
 * Callbacks for a file recording: start, errors, progress timestamps and the finished path.
 */
package cn.uc.librendr.lib.screencap;

public interface RecordScreenListener {
  void onInit();

  void onError(String message);

  void onProgressUpdate(long pts);

  void onFinish(String path);
}
