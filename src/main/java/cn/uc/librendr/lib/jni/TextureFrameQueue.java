/*
 * Captures frames rendered into a Surface and feeds them to a native frame queue capped at
 * frameRate times seconds. A dedicated handler thread owns all GL work. initGl posts setup there
 * and blocks the caller on lock until a texture id is set, or until -1 signals failure. Each
 * onFrameAvailable posts drawFrame to that thread, which latches the image, hands the texture id
 * to nativeAddFrame and reports progress. release posts teardown to the same thread, and readers
 * such as getSurface and getGlContext wait on the same lock.
 */
package cn.uc.librendr.lib.jni;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import cn.uc.librendr.lib.gl.CaptureConfig;
import cn.uc.librendr.lib.log.LibLogger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public final class TextureFrameQueue implements SurfaceTexture.OnFrameAvailableListener {

  public interface OnUpdateFrameListener {
    void onUpdateFrame(int currentCount, int maxProgress);
  }

  public static TextureFrameQueue create(int width, int height, int desiredFrameRate, int durationInSec) {
    // Zero values pass this check; 30 fps for 10 seconds gives a 300-frame cap.
    if (durationInSec < 0 || desiredFrameRate < 0) {
      throw new IllegalArgumentException(
          "invalid clipDurationSecs(" + durationInSec + ") or frameRate(" + desiredFrameRate + ")");
    }

    int maxFrameNum = desiredFrameRate * durationInSec;
    long handle = nativeCreate(maxFrameNum);
    if (handle == 0) {
      throw new RuntimeException("failed to create TextureFrameQueue");
    }

    // The constructor starts the handler thread and sets the frame rate before any GL setup.
    TextureFrameQueue queue = new TextureFrameQueue(handle, desiredFrameRate, maxFrameNum);

    boolean inited = queue.initGl(width, height);
    if (!inited) {
      // On failure, the looper is stopped and the native queue freed, so nothing is left running.
      queue.handlerThread.getLooper().quit();
      nativeRelease(handle);
      throw new RuntimeException("failed to init TextureFrameQueue");
    }

    queue.frameCount = maxFrameNum;

    return queue;
  }

  private void setDesiredFrameRate(float frameRate) {
    nativeSetDesiredFrameRate(handle, frameRate);
  }

  private boolean initGl(final int width, final int height) {

    handler.post(new Runnable() {
      @Override
      public void run() {
        boolean inited = nativeInit(handle, width, height);
        if (!inited) {
          synchronized (lock) {
            // -1 is the failure marker: it wakes the waiter, and its <= 0 check then returns
            // false.
            textureIds[0] = -1;
            TextureFrameQueue.this.lock.notifyAll();
          }
          return;
        }

        synchronized (lock) {
          GLES20.glGenTextures(1, textureIds, 0);
          surfaceTexture = new SurfaceTexture(textureIds[0]);
          surface = new Surface(surfaceTexture);

          EGL10 egl = (EGL10) EGLContext.getEGL();
          glContext = new CaptureConfig(nativeGetGLContext(handle), egl.eglGetCurrentContext());

          // Registered last, so no frame callback can arrive before the surface and context exist.
          surfaceTexture.setOnFrameAvailableListener(TextureFrameQueue.this);

          TextureFrameQueue.this.lock.notifyAll();
        }
      }
    });

    return waitForTexture();
  }

  /**
   * Blocks until a texture id exists. The check is repeated under the lock so a notify between
   * check and wait is not missed. Returns false if no valid id exists after waking, e.g. after
   * init failed or release reset it.
   */
  private boolean waitForTexture() {
      boolean isSucc = true;
    // A failed init or a completed release leaves the id at -1 or 0, so the wait is skipped when
    // the id is -1.
    if (textureIds[0] <= 0) {
      synchronized (lock) {
        if (textureIds[0] == 0)
          try {
            lock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
      }

      if (textureIds[0] <= 0){
          isSucc = false;
      }
    }
    return isSucc;
  }

  private void drawFrame() {

    if (handlerThread == null) {
      LibLogger.error("mHandlerThread is null");
      return;
    }

    handler.post(new Runnable() {
      @Override
      public void run() {

        synchronized (lock){
          // glContext is null after release, so frames queued before teardown are skipped instead
          // of touching freed objects.
          if ( glContext != null ) {
            surfaceTexture.updateTexImage();

            // Progress is reported only for a positive count, e.g. onUpdateFrame(150, 300) halfway
            // through a 300-frame clip.
            int currentCount = nativeAddFrame(handle, textureIds[0]);
            if ( currentCount > 0 && frameListener != null) {
              frameListener.onUpdateFrame( currentCount, frameCount );
            }
          }
        }
      }
    });
  }

  private TextureFrameQueue(long handle, int desiredFrameRate, int frameCount) {
    this.handle = handle;
    this.frameCount = frameCount;

    handlerThread = new HandlerThread("TextureFrameQueue-" + SystemClock.currentThreadTimeMillis());
    handlerThread.start();

    handler = new Handler(handlerThread.getLooper());

    // The int rate is widened to float for the native setter.
    setDesiredFrameRate(desiredFrameRate);
  }

  private int[] textureIds = new int[1];
  private SurfaceTexture surfaceTexture;
  private Surface surface;
  private long handle;
  private final Object lock = new Object();
  private CaptureConfig glContext;
  private OnUpdateFrameListener frameListener;
  private HandlerThread handlerThread;
  private int frameCount;
  private Handler handler;

  /**
   * Blocks until setup finishes, then resizes the buffer on every call.
   */
  public Surface getSurface(int width, int height) {
    waitForTexture();
    surfaceTexture.setDefaultBufferSize(width, height);
    return surface;
  }

  public void pause() {
    nativePause(handle);
  }

  public void setFrameListener(OnUpdateFrameListener l) {
    frameListener = l;
  }

  public boolean post(Runnable r) {
    synchronized (lock) {
      // Checked under lock so that, once release has cleared handlerThread, callers get false
      // instead of posting to a stopped looper.
      if ( handlerThread != null ) {
        handler.post(r);
        return true;
      }
      return false;
    }
  }

  public boolean postDelayed(Runnable r, long millis) {
    synchronized (lock) {
      if ( handlerThread != null ) {
        handler.postDelayed(r, millis);
        return true;
      }
      return false;
    }
  }

  public void resume() {
    nativeResume(handle);
  }

  /**
   * Returns at once; teardown and zeroing of the handle happen later on the handler thread.
   */
  public void release() {
    // release everything on the GL handler thread
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized (lock) {
          if (surface != null) {
            surface.release();
            surface = null;
          }
          if (surfaceTexture != null) {
            // The listener is cleared before the SurfaceTexture is released so that no further
            // drawFrame posts are made.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
          }
          if (textureIds[0] > 0) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds[0] = 0;
          }
          if (handlerThread != null) {
            // quit drops messages that have not yet been delivered, so frames posted after this
            // point never run.
            handlerThread.getLooper().quit();
            handlerThread = null;
          }
          // Wakes any thread blocked in waitForTexture; it then sees 0 and returns false.
          lock.notifyAll();

          nativeRelease(handle);
          handle = 0;
          glContext = null;
        }
      }
    });


  }

  /**
   * Does not wait for setup, unlike getSurface, and returns null after release.
   */
  public Surface getOutputSurface() {
    return surface;
  }

  public CaptureConfig getGlContext() {
    waitForTexture();
    return glContext;
  }

  public long getHandle() {
    return handle;
  }

  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    drawFrame();
  }

  private static native long nativeCreate(int maxFrameNum);
  private static native boolean nativeInit(long handle, int width, int height);
  private static native void nativeRelease(long handle);
  private static native void nativeSetDesiredFrameRate(long handle, float desiredFrameRate);
  private static native long nativeGetGLContext(long handle);
  private static native int nativeAddFrame(long handle, int textureId);
  private static native void nativePause(long handle);
  private static native void nativeResume(long handle);
}
