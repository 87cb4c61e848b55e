/*
 * Wraps a native PCM buffer queue whose capacity is derived from recording parameters. Its handle
 * is exposed through getHandle for other native objects, such as SLAudioRecorder, which registers
 * the queue as its audio receiver.
 */
package cn.uc.librendr.lib.jni;

public final class PcmBufferQueue {

  public static PcmBufferQueue create(int recordingFrequency, int channels,
                                      int sampleNumber, int secondsToRecord) {

    if ( channels != 1 && channels != 2 ) {
      throw new IllegalArgumentException("only 1 or 2 is allowed for channels");
    }

    // room for secondsToRecord plus 5 extra seconds of buffers
    int bufferCount = (secondsToRecord+5) * recordingFrequency * channels / sampleNumber;
    // Example: 44100 Hz, 2 channels, 1024 samples per buffer and 10 seconds give 15*44100*2/1024 =
    // 1291 after integer division; a sampleNumber of 0 throws ArithmeticException, and very long
    // durations overflow int.
    long bufferHandle = nativeCreate(bufferCount);

    if (bufferHandle == 0) {
      throw new RuntimeException("failed to create PcmBufferQueue");
    }

    PcmBufferQueue queue = new PcmBufferQueue(bufferHandle);
    return queue;
  }

  public void release() {
    nativeRelease(handle);
    // After release, pause and resume pass a handle of 0.
    handle = 0;
  }

  public void pause() {
    nativePause(handle);
  }

  public void resume() {
    nativeResume(handle);
  }

  public long getHandle() {
    return handle;
  }

  private PcmBufferQueue(long handle) {
    this.handle = handle;
  }

  private long handle;

  private static native long nativeCreate(int maxBufferCount);
  private static native void nativePause(long handle);
  private static native void nativeResume(long handle);
  private static native void nativeRelease(long handle);

}
