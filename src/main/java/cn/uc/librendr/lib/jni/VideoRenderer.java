/*
 * Drives a native video renderer from a GLSurfaceView's GL thread through an opaque native handle.
 * onSurfaceCreated recreates the native object at the view's size and initializes it from a file
 * path or, if none is set, from a raw frame provider holder. On success, onNativeReady runs any
 * queued tasks, registers this object for native events and posts onStart. Each onDrawFrame either
 * renders a frame and posts its timestamp as progress, or, once the native side has no next frame,
 * pauses and posts onFinish a single time. Listener callbacks are posted to the view, not called
 * on the GL thread.
 */
package cn.uc.librendr.lib.jni;

import android.opengl.GLSurfaceView;

import cn.uc.librendr.lib.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class VideoRenderer implements GLSurfaceView.Renderer, RenderEventListener {
  /**
   * Held weakly so the renderer does not keep the view alive; callers check get() for null before
   * posting.
   */
  private WeakReference<GLSurfaceView> viewRef;
  private List<Runnable> pendingTasks;
  private String filePath;
  private RawFrameProviderHolder frameProviderHolder;
  private boolean respectFps;
  private RenderEventListener eventListener;
  /**
   * Zero means no native object; createNative replaces the handle and throws if the new one is
   * zero.
   */
  private long nativeHandle;
  /**
   * Written on the GL thread and read by runnables posted to the view, hence volatile;
   * createNative resets it so a new session can finish again.
   */
  private volatile boolean finished;

  private native static long nativeCreate(int maxWidth, int maxHeight);
  private native static boolean nativeInitWithFile(long handle, String filePath, boolean respectFps, int displayWidth, int displayHeight);
  private native static boolean nativeInitWithRawFrameProviderHolder(long handle, long providerHandle, int displayWidth, int displayHeight);
  private native static void nativeRelease(long handle);
  private native static void nativeSetRenderEventListener(long handle, RenderEventListener renderEventListener);
  private native static boolean nativeCanRenderNextFrame(long handle);
  private native static void nativeRender(long handle);
  private native static void nativeSetLooping(long handle, boolean loop);
  private native static void nativeSeek(long handle, long ms, long tolerance, boolean slant, boolean force);
  private native static void nativePlay(long handle);
  private native static void nativePause(long handle);
  private native static boolean nativeIsPaused(long handle);
  private native static long nativeGetDuration(long handle);
  private native static long nativeGetLastPtsMsec(long handle);
  private native static void nativeAddFilterSet(long handle, int filterSetId);
  private native static int nativeGetFilterCount(long handle);
  private native static float nativeGetCurrentFps(long handle);
  private native static float nativeGetDesiredFps(long handle);
  private native static int nativeGetVideoWidth(long handle);
  private native static int nativeGetVideoHeight(long handle);
  private native static void nativeSetRespectFps(long handle, boolean respectFps);

  @Override
  public void onError(Throwable t) {

  }
  @Override
  public void onStart() {

  }
  @Override
  public void onProgress(int pos, int duration) {

  }
  @Override
  public void onFinish() {

  }

  /**
   * The native long is narrowed to int to match the onProgress signature.
   */
  public int getDuration() {
    return (int)nativeGetDuration(nativeHandle);
  }
  @Override
  public void onDrawFrame(GL10 gl) {
    GLSurfaceView view = viewRef.get();
    // Once no further frame can be rendered, playback is paused and the view is switched to draw
    // only on request. This stops the GL thread from calling back continuously. onFinish is
    // posted only while the view is still reachable.
    if (!nativeCanRenderNextFrame(nativeHandle)) {
      if (view != null && !finished) {
        finished = true;
        nativePause(nativeHandle);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.post(new Runnable() {
          @Override
          public void run() {
            if (eventListener != null) {
              eventListener.onFinish();
            }
          }
        });
      }
    } else {
      nativeRender(nativeHandle);
      if (view != null && eventListener != null) {
        // A negative timestamp is not reported as progress.
        final int ptsMsec = (int)nativeGetLastPtsMsec(nativeHandle);
        if (ptsMsec >= 0) {
          view.post(new Runnable() {
            @Override
            public void run() {
              // A progress runnable posted just before the end can run after finished is set; this
              // check drops it so no progress arrives once finishing began.
              if (!finished) {
                eventListener.onProgress(ptsMsec, getDuration());
              }
            }
          });
        }
      }
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {

  }

  /**
   * Releasing the old handle first means a recreated surface does not leave a previous native
   * object alive.
   */
  private void createNative(int width, int height) {
    if (nativeHandle != 0) {
      nativeRelease(nativeHandle);
    }
    nativeHandle = nativeCreate(width, height);
    if (nativeHandle == 0) {
      throw new RuntimeException("failed to create VideoRenderer");
    }
    finished = false;
  }

  /**
   * Display size comes from DeviceInfo as {width, height}; an init failure is reported through
   * onError instead of being thrown, and onNativeReady is not called.
   */
  private void initFromFile() {
    GLSurfaceView view = viewRef.get();
    int[] displayRes = DeviceInfo.getDisplaySize(view.getContext());
    int displayWidth = displayRes[0];
    int displayHeight = displayRes[1];
    if (!nativeInitWithFile(nativeHandle, filePath, respectFps, displayWidth, displayHeight)) {
      if (eventListener != null) {
        eventListener.onError(new IllegalStateException("failed to init VideoRenderer"));
      }
    } else {
      onNativeReady();
    }
  }

  private void initFromFrameProvider() {
    GLSurfaceView view = viewRef.get();
    int[] displayRes = DeviceInfo.getDisplaySize(view.getContext());
    int displayWidth = displayRes[0];
    int displayHeight = displayRes[1];
    // Same flow as initFromFile, but the source is the holder's native handle and respectFps is
    // not passed.
    if (!nativeInitWithRawFrameProviderHolder(nativeHandle, frameProviderHolder.getHandle(), displayWidth, displayHeight)) {
      if (eventListener != null) {
        eventListener.onError(new IllegalStateException("failed to init VideoRenderer"));
      }
    } else {
      onNativeReady();
    }
  }

  /**
   * Queued tasks run before the native listener is registered and before onStart is posted. The
   * list is cleared afterwards so nothing runs twice. If the view is gone, the tasks stay queued
   * and onStart is never sent.
   */
  private void onNativeReady() {
    GLSurfaceView view = viewRef.get();
    if (view != null) {
      for (Runnable runnable : pendingTasks) {
        runnable.run();
      }
      pendingTasks.clear();
      nativeSetRenderEventListener(nativeHandle, this);
      if (eventListener != null) {
        view.post(new Runnable() {
          @Override
          public void run() {
            eventListener.onStart();
          }
        });
      }
    }
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    GLSurfaceView view = viewRef.get();
    if (view == null) {
      return;
    }
    // The handle is replaced and initialized while this renderer's monitor is held.
    synchronized (VideoRenderer.this) {
      createNative(view.getWidth(), view.getHeight());
      // A file path wins when both sources are set; with neither, the native object is created but
      // left uninitialized.
      if (filePath != null) {
        initFromFile();
      } else if (frameProviderHolder != null) {
        initFromFrameProvider();
      }
    }
  }
}
