/*
 * Declares callbacks for a render job: start, progress as current of max, error and finish.
 */
package cn.uc.librendr.lib.jni;

public interface RenderEventListener {
  void onStart();
  void onProgress(int current, int max);
  void onError(Throwable err);
  void onFinish();
}
