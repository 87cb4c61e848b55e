/*
 * Declares native entry points for a frame extractor opened on a file path; nativeCreate returns
 * the handle that every other call takes.
 */
package cn.uc.librendr.lib.jni;

import java.nio.ByteBuffer;

public final class FFMpegFrameExtractor {

  private static native long nativeCreate(int maxQueueCounts);
  private static native boolean nativeInit(long handle, String path);
  /**
   * The caller supplies the ByteBuffer, and the boolean tells whether a frame was delivered into
   * it.
   */
  private static native boolean nativeGetFrame(long handle, ByteBuffer data);
  private static native void nativeRelease(long handle);
  private static native long nativeGetDuration(long handle);
  private static native int nativeGetVideoWidth(long handle);
  private static native int nativeGetVideoHeight(long handle);
  private static native float nativeGetRotationDegrees(long handle);
  private static native void nativeSeek(long handle, long positionUs, boolean seekToNextKeyFrame);
  private static native void nativeSetOutputResolution(long handle, int width, int height);

}
