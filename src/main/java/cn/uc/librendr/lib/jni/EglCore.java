/*
 * Declares the native entry points of an EGL wrapper; nativeCreate returns a long handle that
 * every other call takes as its first argument.
 */
package cn.uc.librendr.lib.jni;

public final class EglCore {
  private static native long nativeCreate();
  /**
   * sharedContext is a native context value, as nativeGetContext returns.
   */
  private static native boolean nativeInit(long handle, int flags, long sharedContext);
  private static native boolean nativeInitOffScreenSurface(long handle, int width, int height);
  private static native boolean nativeInitWindowSurface(long handle, Object surface);
  private static native void nativeRelease(long handle);
  private static native long nativeGetContext(long handle);
  private static native void nativeMakeCurrent(long handle);
  private static native void nativeCancelCurrent(long handle);
  private static native void nativeSwapBuffers(long handle);
}
