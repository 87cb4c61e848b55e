package cn.uc.librendr.lib.screencap;

import android.content.Context;

import cn.uc.librendr.lib.gl.CaptureConfig;
import cn.uc.librendr.lib.jni.FilterSetId;
import cn.uc.librendr.lib.jni.MediaMuxer;
import cn.uc.librendr.lib.jni.RawFrameProviderHolder;
import cn.uc.librendr.lib.log.LibLogger;

/**
 * The capture listener that ForRecordingBuilder installs: the captured clips go through the
 * native muxer into one video file, and the recording's course reaches the RecordScreenListener
 * (onInit, onProgressUpdate, onFinish with the file's path, onError).
 */
public final class FileClipRecorder implements InMemoryCaptureFrameListener {
  private final String outputFile;
  private RecordScreenListener recordScreenListener;
  private VideoQuality videoQuality = VideoQuality.MEDIUM;
  private MediaMuxer muxer;

  public FileClipRecorder(Context context, String outputFile) {
    this.outputFile = outputFile;
  }

  public void setRecordScreenListener(RecordScreenListener recordScreenListener) {
    this.recordScreenListener = recordScreenListener;
  }

  public void setVideoQuality(VideoQuality videoQuality) {
    this.videoQuality = videoQuality;
  }

  @Override
  public boolean onInit(int videoWidth, int videoHeight, boolean isVideoOnly, int sampleRate, int channel,
                        int channelLayout, CaptureConfig captureConfig) {
    try {
      muxer = MediaMuxer.create(outputFile, false, 0);
      muxer.setOutputResolution(videoWidth, videoHeight);
      muxer.setQuantizer(videoQuality.getQmin(), videoQuality.getQmax());
      muxer.init();
    } catch (RuntimeException e) {
      LibLogger.error("muxer init failed: %s", e);
      return false;
    }
    if (recordScreenListener != null) {
      recordScreenListener.onInit();
    }
    return true;
  }

  @Override
  public void onCaptureFrame(int videoWidth, int videoHeight) {
  }

  @Override
  public void onCaptureClip(RawFrameProviderHolder frameProviderHolder, Effect[] effects) {
    FilterSetId[] filters = null;
    if (effects != null) {
      filters = new FilterSetId[effects.length];
      for (int i = 0; i < effects.length; i++) {
        filters[i] = FilterSetId.fromOrdinal(effects[i].getId());
      }
    }
    muxer.addFrameClip(frameProviderHolder, filters);
  }

  @Override
  public void onCancel() {
    if (muxer != null) {
      muxer.cancel();
      muxer.release();
      muxer = null;
    }
  }

  @Override
  public void onError(String message) {
    if (recordScreenListener != null) {
      recordScreenListener.onError(message);
    }
  }

  /** Muxes the clips into the file; the capturer is released once the muxer is done. */
  @Override
  public void onFinish(final FinishNotifier finishNotifier) {
    if (muxer == null) {
      finishNotifier.finish();
      onError("not initialized");
      return;
    }
    final MediaMuxer finishing = muxer;
    muxer = null;
    finishing.setProgressListener(new MediaMuxer.MuxingProgressUpdateListener() {
      @Override
      public void onProgressUpdate(long current, long maxValue) {
        if (recordScreenListener != null) {
          recordScreenListener.onProgressUpdate(current);
        }
      }

      @Override
      public void onCancelled() {
        end(finishing, finishNotifier);
      }

      @Override
      public void onError() {
        end(finishing, finishNotifier);
        FileClipRecorder.this.onError("muxing failed");
      }

      @Override
      public void onFinish() {
        end(finishing, finishNotifier);
        if (recordScreenListener != null) {
          recordScreenListener.onFinish(outputFile);
        }
      }
    });
    if (!finishing.start()) {
      end(finishing, finishNotifier);
      onError("muxer start failed");
      return;
    }
    finishing.finish();
  }

  private static void end(MediaMuxer muxer, FinishNotifier finishNotifier) {
    muxer.release();
    finishNotifier.finish();
  }
}
