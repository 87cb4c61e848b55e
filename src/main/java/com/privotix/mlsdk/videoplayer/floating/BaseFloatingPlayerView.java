/*
 * Builds a floating video window that stacks the player surface, a mask and a loading view, and
 * keeps the player's output surface in step with the SurfaceView's lifecycle. The surface
 * callbacks detach the player when the surface is lost, then reattach it and resume playback when
 * it returns. Two flags, set beforehand by a switch dismiss or by markLayoutResize, change that
 * path. Optional overlay and close views come from the host, are shown and hidden together, and
 * can hide themselves after a delay posted to a main-thread handler.
 */
package com.privotix.mlsdk.videoplayer.floating;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.privotix.mlsdk.videoplayer.player.IVideoPlayer;

/**
 * 悬浮窗播放器的共享基类。持有具体内部播放器的引用。
 * <p>
 * closeView 与 overlayView 由使用方通过 setter 自行提供
 */
public abstract class BaseFloatingPlayerView extends BaseFloatingView {
  /**
   * Dismiss reason that marks a switch: the next surface destruction then leaves the player's
   * surface state untouched.
   */
  private static final int DISMISS_REASON_SWITCH = 2;

  // ===== Common --- Player view
  protected final IVideoPlayer mPlayer;
  protected final SurfaceViewRenderer mRenderer;
  protected final SixteenByNineFrameLayout mPlayerContainer;

  // ===== Common --- "Mask" and "loading"
  protected final MaskView mMaskView;
  protected final LoadingView mLoadingView;

  // ===== Optional --- 上层覆盖与关闭按钮
  protected View mOverlayView;
  protected View mCloseView;

  protected CustomOnDragListener mOnDragListener;
  protected FloatingPlayerVisibleListener mVisibleListener;

  // ===== 上层覆盖与关闭按钮
  private final Handler mOverlayHandler = new Handler(Looper.getMainLooper());
  /**
   * Read only when the timer is reset, so changing it neither starts nor cancels a pending hide.
   */
  private boolean mOverlayAutoDismiss = false;
  private static final long OVERLAY_DISMISS_TIME = 3000L;

  /**
   * Held as one instance so removeCallbacks can cancel exactly the posted hide.
   */
  private final Runnable mOverlayDismissAction = this::dismissOverlay;

  // ===== Surface Lifecyle
  private boolean mDismissedForSwitch = false;
  private boolean mIsLayoutResize = false;
  private Surface mCurrentSurface = null;
  /**
   * Recorded on a normal destroy and consumed by the next non-resize surfaceChanged to resume
   * playback.
   */
  private boolean mWasPlayingBeforeSurfaceLost = false;

  private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      // The flag is cleared here, so only the first surfaceChanged after markLayoutResize takes
      // this branch.
      if (mIsLayoutResize) {
        mIsLayoutResize = false;
        // 布局尺寸变化时，仅在 Surface 确实改变时才重新设置
        setSurfaceIfChanged(holder.getSurface());
      } else {
        // Clearing first makes the player drop any earlier surface before the new one is attached
        // and recorded for later comparison.
        mPlayer.setSurface(null);
        mCurrentSurface = holder.getSurface();
        mPlayer.setSurface(holder.getSurface());
        // 若 Surface 丢失前正在播放，seek 到当前位置并恢复播放
        if (mWasPlayingBeforeSurfaceLost) {
          mWasPlayingBeforeSurfaceLost = false;
          mPlayer.seekTo(mPlayer.getCurrentPosition());
          mPlayer.play();
        }
      }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      // During a switch dismiss or a pending resize the player keeps its surface and no playing
      // state is saved; otherwise the state is saved and output detached.
      if (!mDismissedForSwitch && !mIsLayoutResize) {
        mWasPlayingBeforeSurfaceLost = mPlayer.isPlaying();
        mPlayer.setSurface(null);
        mCurrentSurface = null;
      }
      // Cleared on every destroy, so a switch shields only the one destruction that follows it.
      mDismissedForSwitch = false;
    }
  };

  protected BaseFloatingPlayerView(Activity activity,
      IVideoPlayer player, int width, int height) {
    super(activity, width, height);

    mPlayer = player;

    // ===== Common --- Player view
    mPlayerContainer = new SixteenByNineFrameLayout(activity);
    addView(mPlayerContainer, new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

    mRenderer = new SurfaceViewRenderer(activity);
    mRenderer.addCallback(mSurfaceCallback);
    mPlayerContainer.addView(mRenderer.getView(), new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    // ===== Common --- "Mask" and "loading"
    mMaskView = new MaskView(activity);
    addView(mMaskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    mLoadingView = new LoadingView(activity);
    addView(mLoadingView, new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * 关闭窗口，并记录是否因切换而关闭
   */
  @Override
  public void dismiss(int reason, long position, double x, double y) {
    // Set before super.dismiss removes the window, so a surfaceDestroyed raised by that removal
    // already sees it.
    mDismissedForSwitch = reason == DISMISS_REASON_SWITCH;

    super.dismiss(reason, position, x, y);
  }

  /**
   * 标记即将发生的控件大小改变
   */
  public void markLayoutResize() {
    // Call before changing the view size: it suppresses the detach in surfaceDestroyed and routes
    // the next surfaceChanged through setSurfaceIfChanged.
    mIsLayoutResize = true;
  }

  /**
   * 仅当 Surface 确实发生了变化时才调用 setSurface
   * @param surface 新的 Surface
   */
  private void setSurfaceIfChanged(Surface surface) {
    // Compared by reference with the last surface handed to the player.
    if (surface != mCurrentSurface) {
      mCurrentSurface = surface;
      mPlayer.setSurface(surface);
    }
  }

  public void onVideoSizeChanged(int videoWidth, int videoHeight) {
    // Zero or negative sizes are ignored and the mask stays up; 1920x1080 gives a ratio of about
    // 1.78.
    if (videoWidth > 0 && videoHeight > 0) {
      mPlayerContainer.setAspectRatio((float) videoWidth / videoHeight);
      mMaskView.hide();
    }
  }

  // ===== Common --- "Mask" and "loading"

  public void showLoading() {
    mLoadingView.show();
  }

  public void hideLoading() {
    mLoadingView.hide();
  }

  // ===== Optional --- 上层覆盖与关闭按钮

  public void setCustomOnDragListener(CustomOnDragListener listener) {
    mOnDragListener = listener;
  }

  public void setFloatingPlayerVisibleListener(FloatingPlayerVisibleListener listener) {
    mVisibleListener = listener;
  }

  /**
   * The argument must be non-null. Index 1 puts it just above the player container at index 0 and
   * below the mask and loading views added in the constructor.
   */
  public void setOverlay(View overlayView) {
    mOverlayView = overlayView;
    mOverlayView.setVisibility(GONE);
    // 紧贴 player 容器之上
    addView(mOverlayView, 1, new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * Appended last, so it sits above the children added earlier and above an overlay inserted later
   * at index 1.
   */
  public void setCloseView(View closeView) {
    mCloseView = closeView;
    mCloseView.setVisibility(GONE);
    // 关闭按钮永远在 overlay 之上
    addView(mCloseView);
  }

  public void showOverlay() {
    if (mOverlayView != null) {
      mOverlayView.setVisibility(VISIBLE);
    }
    if (mCloseView != null) {
      mCloseView.setVisibility(VISIBLE);
    }
    // Each show restarts the countdown, so repeated calls keep the overlay up.
    resetOverlayDismissTimer();
  }

  public void dismissOverlay() {
    // Cancels a pending automatic hide so it cannot fire after a manual one.
    mOverlayHandler.removeCallbacks(mOverlayDismissAction);
    if (mOverlayView != null) {
      mOverlayView.setVisibility(GONE);
    }
    if (mCloseView != null) {
      mCloseView.setVisibility(GONE);
    }
  }

  public void setOverlayAutoDismiss(boolean enabled) {
    mOverlayAutoDismiss = enabled;
  }

  public void resetOverlayDismissTimer() {
    mOverlayHandler.removeCallbacks(mOverlayDismissAction);
    // A hide is posted only when auto dismiss is on, 3000 ms from now on the main looper.
    if (mOverlayAutoDismiss) {
      mOverlayHandler.postDelayed(mOverlayDismissAction, OVERLAY_DISMISS_TIME);
    }
  }
}
