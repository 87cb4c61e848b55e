package cn.uc.librendr.lib.screencap;

import cn.uc.librendr.lib.gl.CaptureConfig;
import cn.uc.librendr.lib.jni.RawFrameProviderHolder;

/**
 * 捕获截屏帧的监听器
 */
public interface InMemoryCaptureFrameListener {
  /**
   * 截取到一段剪辑的回调
   */
  void onCaptureClip(RawFrameProviderHolder frameProviderHolder, Effect[] effects);

  /**
   * 取消截屏
   */
  void onCancel();

  /**
   * 发生错误的回调
   *
   * @param message 错误信息
   */
  void onError(String message);

  /**
   * 完成截屏
   */
  void onFinish(FinishNotifier finishNotifier);

  /**
   * 实况截屏初始化的回调
   *
   * @param videoWidth    视频宽度
   * @param videoHeight   视频高度
   * @param isVideoOnly   是否只包含视频
   * @param sampleRate    采样率
   * @param channel       通道数
   * @param channelLayout 声道布局
   * @return boolean 是否成功
   */
  boolean onInit(int videoWidth, int videoHeight, boolean isVideoOnly, int sampleRate, int channel, int channelLayout, CaptureConfig captureConfig);

  /**
   * 帧捕获回调
   *
   * @param videoWidth  视频宽度
   * @param videoHeight 视频高度
   */
  void onCaptureFrame(int videoWidth, int videoHeight);

  /**
   * 截屏结束处理完成的通知
   */
  interface FinishNotifier {
    /**
     * Call once processing is done. Until then, a task parked on the capturer's frame queue thread
     * stays blocked in a wait.
     */
    void finish();
  }

}
