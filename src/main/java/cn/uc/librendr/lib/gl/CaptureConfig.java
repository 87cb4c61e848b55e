package cn.uc.librendr.lib.gl;

import javax.microedition.khronos.egl.EGLContext;

/**
 * The GL context frames are captured in: the native renderer's context handle and the EGL10
 * context current on the frame queue's thread, handed to the capture listener's onInit.
 */
public final class CaptureConfig {
  private final long nativeContext;
  private final EGLContext eglContext;

  public CaptureConfig(long nativeContext, EGLContext eglContext) {
    this.nativeContext = nativeContext;
    this.eglContext = eglContext;
  }
}
