/*
 * Wraps a native muxer handle. create allocates it, sets the output file and returns the wrapper.
 * The caller then sets resolution, encode method, progress listener, video or frame clips, audio
 * and quantizer, and drives the job with start, finish or cancel. Clip descriptions are plain Java
 * objects handed whole to native code, with filter constants converted to ordinal int arrays by
 * toOrdinals. release frees the native side and zeroes the handle.
 */
package cn.uc.librendr.lib.jni;

import java.util.List;

public final class MediaMuxer {

    public static class VideoClipDesc {
        public long startMsec;
        public long duration;
        public int[] filterSetIds;
        public boolean scaleDuration;

        /**
         * Defaults scaleDuration to true.
         */
        public VideoClipDesc(long startMsec, long duration, FilterSetId[] filterSetIds) {
            this(startMsec, duration, filterSetIds, true);
        }

        public VideoClipDesc(long startMsec, long duration, FilterSetId[] filterSetIds, boolean scaleDuration) {
            this.startMsec = startMsec;
            this.duration = duration;
            // A null filter array leaves filterSetIds null instead of an empty array.
            if (filterSetIds != null) {
                this.filterSetIds = toOrdinals(filterSetIds);
            }
            this.scaleDuration = scaleDuration;
        }
    }

    public static class VideoClipSource {
        public String srcFile;
        public VideoClipDesc[] videoClipArray;

        public VideoClipSource(String videoSrcFile, List<VideoClipDesc> clipChain) {
            // A null or empty path throws; a null clipChain throws NullPointerException at size()
            // below.
            if (videoSrcFile == null || videoSrcFile.length() == 0) {
                throw new IllegalArgumentException("srcFile is empty");
            }
            srcFile = videoSrcFile;
            // The array is sized to the list, so toArray fills it in list order and returns the
            // same array.
            videoClipArray = new VideoClipDesc[clipChain.size()];
            videoClipArray = clipChain.toArray(videoClipArray);
        }
    }

  public interface MuxingProgressUpdateListener {
    void onProgressUpdate(long current, long maxValue);
    void onCancelled();
    void onError();
    void onFinish();
  }

  /**
   * setEncodeMethod sends the ordinal, so ULTRA_FAST is 0 and VERY_FAST is 1; reordering changes
   * the value.
   */
  public enum EncodeMethod {
    ULTRA_FAST,
    VERY_FAST,
  }

  private long handle;

  /**
   * Throws RuntimeException when the native side returns a zero handle; the output file is set
   * before the wrapper exists.
   */
  public static MediaMuxer create(String outputFile, boolean forPreview,
                                  long quitThresholdForSeek) {

    long muxerHandle = nativeCreate(forPreview, quitThresholdForSeek);
    if (muxerHandle == 0) {
      throw new RuntimeException("failed to create MediaMuxer");
    }

    nativeSetOutputFile(muxerHandle, outputFile);

    MediaMuxer muxer = new MediaMuxer(muxerHandle);
    return  muxer;
  }

    public void init() {
        nativeInit(handle);
    }

  private MediaMuxer(long handle) {
    this.handle = handle;
  }

  public void setOutputResolution(int width, int height) {
    nativeSetOutputResolution(handle, width, height);
  }

  public void setEncodeMethod(EncodeMethod method) {
    nativeSetEncodeMethod(handle, method.ordinal());
  }

  public void setProgressListener(MuxingProgressUpdateListener l) {
    nativeSetMuxingProgressUpdateListener(handle, l);
  }

  /**
   * The source object itself is passed to native code, and the three animation ints go through
   * unchanged.
   */
  public void addVideoClip(final VideoClipSource source, final boolean mute, final int startAnimation, final int endAnimation, final int transitAnimation) {
    nativeAddVideoClipSource(handle, source, mute, startAnimation, endAnimation, transitAnimation);
  }

  public void addFrameClip(RawFrameProviderHolder holder, FilterSetId[] filterSetIds) {
    // Uses the holder's package-private handle; a null filter array reaches native code as null.
    nativeAddClipWithRawFrameProviderHolder(handle, holder.getHandle(), toOrdinals(filterSetIds));
  }

  public void setAudioSource(final String mp3File, final boolean loop) {
    nativeSetAudioSource(handle, mp3File, loop);
  }

  public void setQuantizer(int minQuantizer, int maxQuantizer) {
    nativeSetQuantizer(handle, minQuantizer, maxQuantizer);
  }

  public boolean start() {
    return nativeStart(handle);
  }

  public void finish() {
    nativeFinish(handle);
  }

  public void cancel() {
    nativeCancel(handle);
  }

  /**
   * Later calls on this object pass a handle of 0 to native code.
   */
  public void release() {
    nativeRelease(handle);
    handle = 0;
  }

  /**
   * Example: {FILTER_SET_NONE, FILTER_SET_ZOOMIN} gives {0, 4}; null input gives null, and a null
   * element throws NullPointerException.
   */
  private static int[] toOrdinals(FilterSetId[] filterSetIds) {
    int[] filterSetOrdinals = null;
    if (filterSetIds != null) {
      filterSetOrdinals = new int[filterSetIds.length];
      for (int i = 0; i < filterSetIds.length; ++i) {
        filterSetOrdinals[i] = filterSetIds[i].getOrdinal();
      }
    }
    return filterSetOrdinals;
  }

  private static native long nativeCreate(boolean forPreview, long quitThresholdForSeek);
  private static native void nativeInit(long handle);
  private static native void nativeRelease(long handle);
  private static native void nativeSetOutputFile(long handle, String outputFile);
  private static native void nativeSetOutputResolution(long handle, int width, int height);
  private static native void nativeSetEncodeMethod(long handle, int method);
  private static native void nativeSetMuxingProgressUpdateListener(long handle, MuxingProgressUpdateListener l);
  private static native void nativeAddVideoClipSource(long handle, final VideoClipSource videoClipSource, final boolean mute, final int startAnimation, final int endAnimation, final int transitAnimation);
  private static native void nativeAddClipWithRawFrameProviderHolder(long handle, long rawFrameProviderHandle, int[] filterSetIds);
  private static native void nativeSetAudioSource(long handle, final String wavFile, final boolean loop);
  private static native void nativeSetQuantizer(long handle, int minQuantizer, int maxQuantizer);
  private static native void nativeSetEnableZeroLatency(long handle, boolean isLowLatency);
  private static native void nativeSetOpeningVideoSource(long handle, String openingVideoPath);
  private static native boolean nativeStart(long handle);
  private static native void nativeFinish(long handle);
  private static native void nativeCancel(long handle);
  private static native boolean nativeIsMuxing(long handle);
}
