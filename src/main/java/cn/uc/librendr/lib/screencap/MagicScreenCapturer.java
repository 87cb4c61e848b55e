/*
 * Captures the screen through MediaProjection into a TextureFrameQueue that holds clipDurationSecs
 * of frames, optionally with an audio recorder. start() first makes sure native resources are
 * loaded, downloading them if needed. It then requests audio and storage permissions when audio is
 * wanted, then the projection permission, and finally runs setupCapture on a new thread to mirror
 * the display into the queue. captureClip hands the listener a RawFrameProviderHolder built from
 * the queue handles, possibly delayed on the frame queue. finish waits for scheduled clips, gives
 * the listener a FinishNotifier and releases everything; cancel releases at once. A null
 * virtualDisplay means not set up, and pause, resume and captureClip do nothing then.
 */
package cn.uc.librendr.lib.screencap;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.uc.librendr.lib.log.LibLogger;
import cn.uc.librendr.lib.permission.CaptureResultHandler;
import cn.uc.librendr.lib.stats.Analytics;
import cn.uc.librendr.lib.jni.LibrendrEnvironment;
import cn.uc.librendr.lib.jni.RawFrameProviderHolder;
import cn.uc.librendr.lib.jni.SLAudioRecorder;
import cn.uc.librendr.lib.jni.TextureFrameQueue;
import cn.uc.librendr.lib.util.DeviceInfo;
import cn.uc.librendr.lib.util.ResourceLoader;

import java.lang.ref.WeakReference;

/**
 * 神奇截屏, 录屏封装类
 */
@TargetApi(21)
public final class MagicScreenCapturer {
  private WeakReference<Context> contextRef;
  /**
   * Held only while a download runs; both load callbacks clear it.
   */
  private ResourceLoader resourceLoader;

  /**
   * Chosen once at construction from device memory; see detectResolution.
   */
  private VideoResolution resolution;

  private InMemoryCaptureFrameListener captureListener;
  /**
   * Non-null only while a projection request is pending; start() ignores calls until the callback
   * clears it.
   */
  private CaptureResultHandler.ProjectionRequestCallback projectionRequest;
  /**
   * Non-null only while the permission dialog is pending; cleared once its result is handled.
   */
  private CaptureResultHandler.PermissionResultListener audioPermissionRequest;
  private MediaProjection mediaProjection;
  private VirtualDisplay virtualDisplay;
  private TextureFrameQueue frameQueue;
  private SLAudioRecorder audioRecorder;

  /**
   * Set as soon as the capture thread is launched, so a second start() is ignored before the
   * display exists; releaseResources clears it.
   */
  private boolean started;
  /**
   * Capped at 15 by the setter; passed to both the frame queue and the audio recorder, and it
   * bounds captureClip's offset.
   */
  private int clipDurationSecs;
  /**
   * True from finish() until releaseResources; while set, pause, resume, captureClip and a second
   * finish do nothing.
   */
  private boolean finishing;
  private boolean recordAudio;
  /**
   * Set only when RECORD_AUDIO is granted; setupCapture creates a recorder from this flag, not
   * from recordAudio.
   */
  private boolean audioPermitted;
  /**
   * True for previewing builds; passed into every RawFrameProviderHolder.
   */
  private boolean preview;
  /**
   * Set by the first captureClip; finish() with no clip scheduled cancels instead of notifying
   * onFinish.
   */
  private boolean clipScheduled;
  /**
   * Zero means unset, and setupCapture then derives it from memory.
   */
  private int frameRate;
  /**
   * Wall-clock millis when the latest delayed clip fires; finish waits past it before releasing.
   */
  private long clipDeadline;
  private String overlay0;
  private String overlay1;
  private String overlay2;
  private String overlay3;
  private String overlay4;
  /**
   * Static, so the URL is shared by every capturer and by downloadSDKResourceAsync.
   */
  private static String resourceUrl;

  /**
   * Starts a background load with no listener, so a later start() can find the resources already
   * loaded.
   */
  public static void downloadSDKResourceAsync(Context context, String url){
    LibLogger.info("will download resource asynchronously: %s", url);
    resourceUrl = url;
    new ResourceLoader(context, url).load((ResourceLoader.ResourceLoadListener) null);
  }

  private MagicScreenCapturer(Context context, boolean preview) {
    contextRef = new WeakReference<>(context);
    this.preview = preview;
    resolution = detectResolution();
  }

  /**
   * The forwarding listener reads captureListener on each frame, so once awaitFinish nulls it,
   * frame updates stop reaching the old listener.
   */
  private TextureFrameQueue createFrameQueue(int encodingWidth, int encodingHeight) {
    TextureFrameQueue frameQueue = TextureFrameQueue.create(
        encodingWidth,
        encodingHeight,
        frameRate,
        clipDurationSecs
    );
    if (captureListener != null) {
      frameQueue.setFrameListener(new TextureFrameQueue.OnUpdateFrameListener() {
        @Override
        public void onUpdateFrame(int width, int height) {
          if (captureListener != null) {
            captureListener.onCaptureFrame(width, height);
          }
        }
      });
    }
    return frameQueue;
  }

  /**
   * The listener gets its FinishNotifier before resources are released; captureListener is null by
   * the time releaseResources runs.
   */
  private void releaseAndNotify() {
    pause();
    awaitFinish();
    releaseResources();
  }

  /**
   * started is set before the thread runs so overlapping start() calls are rejected. A setup
   * exception is reported as onError and resources are released, but only while a listener is set.
   */
  private void startCapturing(final Context context) {
    started = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          setupCapture(context);
        } catch (Exception e) {
          LibLogger.error("capturing failed: %s", e);
          if (captureListener != null) {
            captureListener.onError("onInit failed");
            releaseResources();
          }
        }
      }
    }).start();
  }

  /**
   * An existing projection is reused without asking again. Otherwise each callback clears
   * projectionRequest first so start() is no longer blocked; denial and error also release any
   * resources.
   */
  private void requestScreenPermission(final Context context, final boolean start, final RequestPermissionListener listener) {
    if (mediaProjection != null) {
      if (start) {
        startCapturing(context);
      }
      if (listener != null)
        listener.onPermissionGranted();
    } else {
      projectionRequest = new CaptureResultHandler.ProjectionRequestCallback() {
        @Override
        public void onDenied() {
          projectionRequest = null;
          if (listener != null) {
            listener.onPermissionDenied();
          }
          LibLogger.warn("Permission request denied.");
          if (captureListener != null) {
            captureListener.onError("Permission denied");
          }
          releaseResources();
        }

        @Override
        public void onGranted(MediaProjection mediaProjection) {
          projectionRequest = null;
          MagicScreenCapturer.this.mediaProjection = mediaProjection;
          if (listener != null)
            listener.onPermissionGranted();
          if (start) {
            startCapturing(context);
          }
        }

        @Override
        public void onError(String message) {
          projectionRequest = null;
          if (listener != null) {
            listener.onError(message);
          }
          if (captureListener != null) {
            captureListener.onError(message);
          }
          releaseResources();
        }
      };
      CaptureResultHandler.requestProjection(context, projectionRequest);
    }
  }

  private void captureClipFrames(Effect[] effects) {
    if (captureListener != null) {
      // A handle of 0 tells the provider there is no audio queue, which happens when the recorder
      // was never created.
      long audioQueue = (audioRecorder != null ? audioRecorder.getQueue().getHandle() : 0);
      RawFrameProviderHolder frameProviderHolder = RawFrameProviderHolder.create(audioQueue, frameQueue.getHandle(), preview);
      captureListener.onCaptureClip(frameProviderHolder, effects);
    }
  }

  /**
   * Parks a task on the frame queue that waits until the listener calls finish() on the notifier.
   * Then captureListener is nulled so no further frame, cancel or error callbacks reach it.
   */
  private void awaitFinish() {
    final Object lock = new Object();
    // The listener may finish before the parked task starts waiting: done keeps that notify.
    final boolean[] done = new boolean[1];
    frameQueue.post(new Runnable() {
      @Override
      public void run() {
        try {
          synchronized (lock) {
            while (!done[0]) {
              lock.wait();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    captureListener.onFinish(new InMemoryCaptureFrameListener.FinishNotifier() {
      @Override
      public void finish() {
        synchronized (lock) {
          done[0] = true;
          lock.notify();
        }
      }
    });
    captureListener = null;
  }

  /**
   * Runs on the capture thread. Frame rate and encoder size are fixed here, before the queue and
   * the virtual display are created.
   */
  private void setupCapture(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getRealMetrics(metrics);
    int deviceWidth = metrics.widthPixels;
    int deviceHeight = metrics.heightPixels;
    int dpi = metrics.densityDpi;

    if (frameRate == 0) {
      frameRate = detectFrameRate();
    }
    // A portrait device with a fixed resolution swaps the sides. For example, a resolution
    // reporting width w and height h gives an h by w encoder. With DEVICE_RESOLUTION, a 1080x2340
    // device keeps 1080x2340.
    boolean transpose = deviceWidth < deviceHeight && resolution != VideoResolution.DEVICE_RESOLUTION;
    int resultWidth = resolution == VideoResolution.DEVICE_RESOLUTION ? deviceWidth : resolution.getWidth();
    int resultHeight = resolution == VideoResolution.DEVICE_RESOLUTION ? deviceHeight : resolution.getHeight();
    int encoderWidth = transpose ? resultHeight : resultWidth;
    int encoderHeight = transpose ? resultWidth : resultHeight;

    frameQueue = createFrameQueue(encoderWidth, encoderHeight);
    // The virtual display always mirrors at full device size and density; only the frame queue is
    // created at encoder size.
    virtualDisplay = mediaProjection.createVirtualDisplay("MagicScreenCapturer",
        deviceWidth, deviceHeight, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
        frameQueue.getSurface(deviceWidth, deviceHeight), null, null);

    Point point = new Point();
    virtualDisplay.getDisplay().getRealSize(point);
    // Audio is recorded only when permission was granted, even if recordAudio is set.
    if (audioPermitted) {
      audioRecorder = SLAudioRecorder.create(context, 2, clipDurationSecs);
      audioRecorder.startRecording();
      LibLogger.info("MagicScreenCapturer will start recording audio");
    }
    started = true;
    if (captureListener != null) {
      // isVideoOnly follows whether a recorder exists. Without a recorder, sample
      // rate, channel and channel layout are passed as 0.
      if (!captureListener.onInit(
          encoderWidth,
          encoderHeight,
          audioRecorder == null,
          audioRecorder == null ? 0 : audioRecorder.getSampleRate(),
          audioRecorder == null ? 0 : audioRecorder.getChannel(),
          audioRecorder == null ? 0 : audioRecorder.getChannelLayout(),
          frameQueue.getGlContext())) {
        captureListener.onError("onInit failed");
        releaseResources();
      }
      // The overlay scale is the chosen width over RES_540P's width, so 1.0 when RES_540P was
      // picked.
      LibrendrEnvironment.setMobileLegendsOverlays((float)resolution.getWidth()/VideoResolution.RES_540P.getWidth(), overlay0, overlay1, overlay2, overlay3, overlay4);
    }
  }

  /**
   * The output surface is attached again before the queue resumes, undoing pauseDisplay.
   */
  private void resumeDisplay() {
    if (virtualDisplay != null && frameQueue != null) {
      virtualDisplay.setSurface(frameQueue.getOutputSurface());
    }
    if (frameQueue != null) {
      frameQueue.resume();
    }
  }

  /**
   * Detaching the surface stops the virtual display from drawing into the queue while it is
   * paused.
   */
  private void pauseDisplay() {
    if (virtualDisplay != null) {
      virtualDisplay.setSurface(null);
    }
    if (frameQueue != null) {
      frameQueue.pause();
    }
  }


  /**
   * Each resource is nulled after release, so repeated calls are harmless. The projection is
   * stopped first, then the display, queue and recorder. clipScheduled and clipDeadline are not
   * reset.
   */
  private void releaseResources() {
    if (mediaProjection != null) {
      mediaProjection.stop();
      mediaProjection = null;
    }

    if (virtualDisplay != null) {
      virtualDisplay.setSurface(null);
      virtualDisplay.release();
      virtualDisplay = null;
    }

    if (frameQueue != null) {
      frameQueue.release();
      frameQueue = null;
    }

    if (audioRecorder != null) {
      audioRecorder.release();
      audioRecorder = null;
    }

    finishing = false;
    started = false;
    LibLogger.info("MagicScreenCapturer finished");
  }

  /**
   * Uses the second value from DeviceInfo.getMemoryInfo(): at most 128 MiB gives RES_432P, at most
   * 192 MiB gives RES_480P, and anything larger gives RES_540P. For example, 160 MiB yields
   * RES_480P.
   */
  private VideoResolution detectResolution() {
    long[] mem = DeviceInfo.getMemoryInfo();
    return mem[1] <= 128 * 1024 * 1024 ? VideoResolution.RES_432P : mem[1] <= 192 * 1024 * 1024 ? VideoResolution.RES_480P : VideoResolution.RES_540P;
  }

  /**
   * Same thresholds as detectResolution: 10 fps up to 128 MiB, 15 up to 192 MiB, otherwise 25.
   */
  private int detectFrameRate() {
    long[] mem = DeviceInfo.getMemoryInfo();
    return mem[1] <= 128 * 1024 * 1024 ? 10 : mem[1] <= 192 * 1024 * 1024 ? 15 : 25;
  }

  /**
   * 取消本次截屏, 将不会回调{@link InMemoryCaptureFrameListener#onFinish(InMemoryCaptureFrameListener.FinishNotifier)}
   */
  public void cancel() {
    // Cancelling before setup only logs; the listener is notified only when the display exists.
    if (virtualDisplay == null) {
      LibLogger.error("not initialized");
    } else {
      pause();
      if (captureListener != null) {
        captureListener.onCancel();
      }
      releaseResources();
      LibLogger.info("MagicScreenCapturer cancelled");
    }
  }

  /**
   * 立即截取一段视频
   */
  public void captureClip() {
    captureClip(0);
  }

  /**
   * 截取一段视频
   *
   * @param clipOffsetSecs 延后截取的时间(单位: s)
   */
  public void captureClip(int clipOffsetSecs) {
    if (virtualDisplay == null || finishing) {
      LibLogger.error("state is incorrect: %s, %b", virtualDisplay, finishing);
      return;
    }
    // The offset is clamped to the range from 0 to clipDurationSecs.
    if (clipOffsetSecs < 0) {
      clipOffsetSecs = 0;
    }
    clipOffsetSecs = clipOffsetSecs > clipDurationSecs ? clipDurationSecs : clipOffsetSecs;
    long delay = clipOffsetSecs * 1000;
    // Delays stack behind a pending clip. With clipDurationSecs 10, offset 3 and a deadline 2000
    // ms ahead, delay is 3000 + 2000 = 5000 ms.
    long remains = clipDeadline - System.currentTimeMillis();
    if (remains > 0) {
      delay += remains;
    }
    // Only the first clip, and only when recordAudio is off, gets AMAZING; every other clip passes
    // null effects.
    Effect[] effects = recordAudio || clipScheduled ? null : new Effect[]{Effect.AMAZING};
    clipScheduled = true;
    LibLogger.info("MagicScreenCapturer will capture a clip after %d milliseconds", delay);
    if (delay > 0) {
      // max keeps the deadline from moving earlier, so finish always waits for the latest clip.
      clipDeadline = Math.max(clipDeadline, System.currentTimeMillis() + delay);
      frameQueue.postDelayed(new Runnable() {
        @Override
        public void run() {
          captureClipFrames(effects);
        }
      }, delay);
    } else {
      captureClipFrames(effects);
    }
  }

  /**
   * 完成截屏
   */
  public void finish() {
    // With no clip ever scheduled, finishing becomes a cancel, so the listener gets onCancel and
    // not onFinish.
    if (!clipScheduled) {
      cancel();
    } else if (virtualDisplay == null || finishing) {
      LibLogger.error("not initialized");
    } else {
      LibLogger.info("MagicScreenCapturer will finish");
      finishing = true;
      if (captureListener != null) {
        // 等待已排定的剪辑截取后再结束
        long timeNow = System.currentTimeMillis();
        if (clipDeadline > timeNow) {
          // Release is deferred until 100 ms past the last clip's deadline so that clip runs
          // first.
          frameQueue.postDelayed(new Runnable() {
            @Override
            public void run() {
              releaseAndNotify();
            }
          }, clipDeadline - timeNow + 100);
        } else {
          releaseAndNotify();
        }
      } else {
        // Without a listener there is no one to notify, so resources are released directly.
        pause();
        releaseResources();
      }
    }
  }

  /**
   * 是否已启动
   *
   * @return 是否已启动
   */
  public boolean isStarted() {
    return started;
  }

  public void pause() {
    // Does nothing before setup or once finishing has started.
    if (virtualDisplay == null || finishing) {
      return;
    }
    if (audioRecorder != null) {
      audioRecorder.pauseRecording();
    }
    pauseDisplay();
    LibLogger.info("MagicScreenCapturer paused");
  }

  /**
   * 预先申请录屏权限
   *
   * @param listener 申请权限结果回调接口
   */
  public void preRequestScreenCapturingPermission(RequestPermissionListener listener) {
    // Unlike start(), a lost context throws here instead of logging.
    Context context = contextRef.get();
    if (context == null) {
      throw new IllegalStateException("context is null");
    }
    // start is false, so only the projection is obtained and kept for a later start().
    requestScreenPermission(context, false, listener);
  }

  public void resume() {
    if (virtualDisplay == null || finishing) {
      return;
    }
    if (audioRecorder != null) {
      audioRecorder.resumeRecording();
    }
    resumeDisplay();
    LibLogger.info("MagicScreenCapturer resumed");
  }

  /**
   * 设置截屏捕获帧解码缓存时间
   *
   * @param clipDurationSecs 秒数
   */
  public void setClipDurationSecs(int clipDurationSecs) {
    // Has no effect once the display exists. Values over 15 are clamped to 15, and there is no
    // lower bound.
    if (virtualDisplay != null) {
      LibLogger.warn("MagicScreenCapturer already started, clipDurationSecs(%d) ignored", clipDurationSecs);
    } else {
      if (clipDurationSecs > 15) {
        LibLogger.warn(
            "clipDurationSecs %d too large, max allowed clip duration is %d",
            clipDurationSecs, 15);
        clipDurationSecs = 15;
      }
      this.clipDurationSecs = clipDurationSecs;
    }
  }

  /**
   * 按需自定义此资源url，此后调用{@link #start()}时将动态连接此网址获取资源
   *
   * @param url 资源地址
   */
  public void setResourceUrl(String url) {
    // Static, so it applies to every capturer instance.
    resourceUrl = url;
  }

  /**
   * 设置是否录制音频
   *
   * @param recordAudio 是否开启音频录制
   */
  public void setRecordAudio(boolean recordAudio) {
    this.recordAudio = recordAudio;
  }

  /**
   * 设置截放帧回调接口
   *
   * @param captureListener {@link InMemoryCaptureFrameListener}接口
   */
  public void setCaptureFrameListener(InMemoryCaptureFrameListener captureListener) {
    this.captureListener = captureListener;
  }

  /**
   * 开始录屏
   */
  public void start() {
    final Context context = contextRef.get();
    if (context == null) {
      LibLogger.error("context is null, ignored");
      return;
    }
    // Without loaded resources, start downloads them and calls itself again from onLoaded; a load
    // error goes to the listener.
    if (!ResourceLoader.isLoaded()) {
      if (resourceUrl != null) {
        resourceLoader = new ResourceLoader(context, resourceUrl);
        resourceLoader.load(new ResourceLoader.ResourceLoadListener() {
          @Override
          public void onLoaded() {
            resourceLoader = null;
            start();
          }

          @Override
          public void onProgress(float progress) {
            LibLogger.info("loading library... %d%%", (int) (progress * 100));
          }

          @Override
          public void onError(String message) {
            Analytics.get(context).logEvent("cap_lib_failed1", message);
            resourceLoader = null;
            if (captureListener != null) {
              captureListener.onError(message);
            }
          }
        });
      } else {
        if (captureListener != null) {
          captureListener.onError("call setResourceUrl() first");
        }
        LibLogger.error("Resource URL not set, call setResourceUrl() first");
      }
    } else {
      Analytics.get(context).logEvent("cap_attempt", null);
      // The checks run in order: listener present, not already started, no pending request. Audio
      // permission is requested first only when recordAudio is set.
      if (captureListener == null) {
        LibLogger.error("InMemoryCaptureFrameListener cannot be null");
      } else if (virtualDisplay != null || started) {
        LibLogger.info("screen capturer already started, start() ignored");
      } else if (audioPermissionRequest != null || projectionRequest != null) {
        LibLogger.info("requesting permissions, please wait...");
      } else if (!recordAudio) {
        requestScreenPermission(context, true, null);
      } else {
        audioPermissionRequest = new CaptureResultHandler.PermissionResultListener() {
          @Override
          public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
            // Only a denied WRITE_EXTERNAL_STORAGE blocks the screen request; a denied
            // RECORD_AUDIO just leaves capture video-only.
            boolean grantScreen = true;
            for (int i = 0; i < grantResults.length; i++) {
              if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                  grantScreen = false;
                  break;
                }
              } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                  audioPermitted = true;
                }
              }
            }
            if (grantScreen) {
              requestScreenPermission(context, true, null);
            }
            if (!audioPermitted) {
              LibLogger.warn("RECORD_AUDIO permission NOT granted!");
            }
            audioPermissionRequest = null;
          }
        };
        CaptureResultHandler.requestPermissions(
            context,
            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            audioPermissionRequest);
      }
    }
  }

  /**
   * 申请权限结果回调
   */
  public interface RequestPermissionListener {
    void onPermissionGranted();

    void onPermissionDenied();

    void onError(String message);
  }

  /**
   * 构建MagicScreenCapturer的参数构建器, 用于回放数据
   */
  public static class ForPreviewingBuilder {
    /**
     * The builder holds the context weakly; build() throws if it has been collected.
     */
    private WeakReference<Context> contextRef;
    private InMemoryCaptureFrameListener captureListener;
    private int clipDurationSecs = 15;
    private boolean recordAudio;

    private ForPreviewingBuilder(Context context) {
      contextRef = new WeakReference<>(context);
    }

    public MagicScreenCapturer build() {
      Context context = contextRef.get();
      if (context == null) {
        throw new IllegalArgumentException("context cannot be null");
      }
      if (captureListener == null) {
        throw new IllegalArgumentException("captureFrameListenercannot cannot be null");
      }
      // Preview capturers pass true to every frame provider and use the given listener directly.
      MagicScreenCapturer screenCapturer = new MagicScreenCapturer(context, true);
      screenCapturer.setClipDurationSecs(clipDurationSecs);
      screenCapturer.setRecordAudio(recordAudio);
      screenCapturer.setCaptureFrameListener(captureListener);
      return screenCapturer;
    }

    public ForPreviewingBuilder captureFrameListener(InMemoryCaptureFrameListener captureFrameListener) {
      captureListener = captureFrameListener;
      return this;
    }

    public ForPreviewingBuilder clipDurationSecs(int clipDurationSecs) {
      this.clipDurationSecs = clipDurationSecs;
      return this;
    }

    public ForPreviewingBuilder recordAudio(boolean recordAudio) {
      this.recordAudio = recordAudio;
      return this;
    }
  }

  /**
   * 构建MagicScreenCapturer的参数构建器, 用于生成视频文件
   */
  public static class ForRecordingBuilder {
    private WeakReference<Context> contextRef;
    /**
     * Defaults to 15, the largest duration setClipDurationSecs accepts.
     */
    private int clipDurationSecs = 15;
    private String outputFile;
    private boolean recordAudio;
    private RecordScreenListener recordScreenListener;
    private String overlay0;
    private String overlay1;
    private String overlay2;
    private String overlay3;
    private String overlay4;

    private ForRecordingBuilder(Context context, String outputFile) {
      contextRef = new WeakReference<>(context);
      this.outputFile = outputFile;
    }

    /**
     * MEDIUM unless videoQuality() overrides it.
     */
    private VideoQuality videoQuality = VideoQuality.MEDIUM;

    public MagicScreenCapturer build() {
      Context context = contextRef.get();
      if (context == null) {
        throw new IllegalArgumentException("context cannot be null");
      }
      if (outputFile == null || !outputFile.endsWith(".mp4")) {
        throw new IllegalArgumentException("outputFile must end with .mp4");
      }
      // Recording builds use a FileClipRecorder writing to outputFile as the capture listener,
      // with preview off.
      FileClipRecorder recorder = new FileClipRecorder(context, outputFile);
      if (recordScreenListener != null) {
        recorder.setRecordScreenListener(recordScreenListener);
      }
      recorder.setVideoQuality(videoQuality);
      MagicScreenCapturer capturer = new MagicScreenCapturer(context, false);
      capturer.setClipDurationSecs(clipDurationSecs);
      capturer.setRecordAudio(recordAudio);
      capturer.setCaptureFrameListener(recorder);
      // Overlays are copied straight into the capturer and later passed, with a resolution scale,
      // to the native environment in setupCapture.
      capturer.overlay0 = overlay0;
      capturer.overlay1 = overlay1;
      capturer.overlay2 = overlay2;
      capturer.overlay3 = overlay3;
      capturer.overlay4 = overlay4;
      return capturer;
    }

    public ForRecordingBuilder clipDurationSecs(int clipDurationSecs) {
      this.clipDurationSecs = clipDurationSecs;
      return this;
    }

    public ForRecordingBuilder overlays(String overlay0, String overlay1, String overlay2, String overlay3, String overlay4){
      this.overlay0 = overlay0;
      this.overlay1 = overlay1;
      this.overlay2 = overlay2;
      this.overlay3 = overlay3;
      this.overlay4 = overlay4;
      return this;
    }

    public ForRecordingBuilder recordAudio(boolean recordAudio) {
      this.recordAudio = recordAudio;
      return this;
    }

    public ForRecordingBuilder recordScreenListener(RecordScreenListener recordScreenListener) {
      this.recordScreenListener = recordScreenListener;
      return this;
    }

    public ForRecordingBuilder videoQuality(VideoQuality videoQuality) {
      this.videoQuality = videoQuality;
      return this;
    }
  }

  /**
   * 构建参数
   */
  public static class Builder {
    /**
     * 构建回放视频参数
     *
     * @param context 上下文
     * @return {@link ForPreviewingBuilder}
     */
    public ForPreviewingBuilder forPreviewing(Context context) {
      return new ForPreviewingBuilder(context);
    }

    /**
     * 构建录屏视频生成参数
     *
     * @param context    上下文
     * @param outputFile 输出视频文件
     * @return {@link ForRecordingBuilder}
     */
    public ForRecordingBuilder forRecording(Context context, String outputFile) {
      return new ForRecordingBuilder(context, outputFile);
    }
  }
}
