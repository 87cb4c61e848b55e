/*
 * Binds an audio queue handle and a video frame queue handle into one native frame provider, marks
 * it seekable or not, and keeps the resulting handle for MediaMuxer.addFrameClip.
 */
package cn.uc.librendr.lib.jni;

public final class RawFrameProviderHolder {

  public static RawFrameProviderHolder create(long audioQueueHandle,
                                              long videoFrameQueueHandle,
                                              boolean seekable) {
    long handle = nativeCreate(audioQueueHandle, videoFrameQueueHandle);
    if (handle == 0) {
      throw new RuntimeException("failed to create RawFrameProviderHolder");
    }

    // Seekability is applied before the wrapper is built.
    nativeSetSeekable(handle, seekable);

    RawFrameProviderHolder holder = new RawFrameProviderHolder(handle);
    return holder;
  }

  public void release() {
    nativeRelease(handle);
    handle = 0;
  }

  private RawFrameProviderHolder(long handle) {
    this.handle = handle;
  }

  /**
   * Package-private, so only classes in this package, such as MediaMuxer, can reach the native
   * handle.
   */
  long getHandle() {
    return handle;
  }

  private long handle;

  private static native long nativeCreate(long audioQueueHandle, long videoFrameQueueHandle);
  private static native boolean nativeHasAudio(long handle);
  private static native void nativeRelease(long handle);
  private static native void nativeSetSeekable(long handle, boolean seekable);

}
