/*
 * Builds a native audio recorder at the device's output sample rate. It then creates a
 * PcmBufferQueue sized from the recorder's per-buffer sample count and sets that queue as the
 * recorder's receiver. Recording control and release act on the recorder and the queue together,
 * and create frees the native recorder on any failure after it was allocated.
 */
package cn.uc.librendr.lib.jni;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public final class SLAudioRecorder {

  public static SLAudioRecorder create(Context context, int channels,
                                       int secondsToRecord) {

    if ( channels != 1 && channels != 2 ) {
      throw new IllegalArgumentException("only 1 or 2 is allowed for channels");
    }

    if (secondsToRecord <= 0) {
      throw new IllegalArgumentException("secondsToRecord cannot be <= 0");
    }

    // Falls back to 44100 when the API level is below 17 or when reading the property fails; a
    // null property makes parseInt throw, and the catch keeps the default.
    int sampleRate = 44100;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      String prop = null;
      try {
         AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
         prop = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
         sampleRate = Integer.parseInt(prop);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    long recorderHandle = nativeCreate(sampleRate);
    if (recorderHandle == 0 || !nativeInit(recorderHandle, channels)) {
      // A recorder that was created but failed init is freed here before the exception.
      if (recorderHandle != 0) {
        nativeRelease(recorderHandle);
      }
      throw new RuntimeException("failed to create SLAudioRecorder");
    }

    PcmBufferQueue queue = null;
    try {
      int sampleNumber = nativeGetSampleCountPerBuffer(recorderHandle);
      queue = PcmBufferQueue.create(sampleRate, channels,
                                    sampleNumber, secondsToRecord);
    } finally {
      if (queue == null) {
        nativeRelease(recorderHandle);
      }
    }

    nativeSetPcmBufferQueueAsAudioReceiver(recorderHandle, queue.getHandle());

    SLAudioRecorder recorder = new SLAudioRecorder(recorderHandle, queue);
    return recorder;
  }

  public PcmBufferQueue getQueue() {
    return queue;
  }

  /**
   * Unlike resumeRecording, this does not call queue.resume.
   */
  public void startRecording() {
    nativeRecord(handle);
  }

  public void resumeRecording() {
    nativeRecord(handle);
    queue.resume();
  }

  public void pauseRecording() {
    nativePause(handle);
    queue.pause();
  }

  public int getSampleRate() {
    // Returns 0 once release has zeroed the handle.
    return handle > 0 ? nativeGetSampleRate(handle) : 0;
  }

  public int getChannel() {
    return handle > 0 ? nativeGetChannel(handle) : 0;
  }

  public int getChannelLayout() {
    return handle > 0 ? nativeGetChannelLayout(handle) : 0;
  }

  public void release() {
    // The queue is released before the recorder; afterwards getQueue still returns that released
    // queue, whose handle is 0.
    queue.release();
    nativeRelease(handle);
    handle = 0;
  }

  private PcmBufferQueue queue;
  private long handle;

  private SLAudioRecorder(long handle, PcmBufferQueue queue) {
    this.handle = handle;
    this.queue = queue;
  }

  private static native long nativeCreate(int sampleRate);
  private static native boolean nativeInit(long handle, int channels);
  private static native int nativeGetSampleCountPerBuffer(long arecorderHandle);
  private static native void nativeSetPcmBufferQueueAsAudioReceiver(
      long arecorderHandle, long audioQueueHandle);
  private static native void nativeRecord(long handle);
  private static native void nativePause(long handle);
  private static native boolean nativeIsRecording(long handle);
  private static native int nativeGetSampleRate(long handle);
  private static native int nativeGetChannel(long handle);
  private static native int nativeGetChannelLayout(long handle);
  private static native void nativeRelease(long handle);

}
