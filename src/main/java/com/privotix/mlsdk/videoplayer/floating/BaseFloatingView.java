/*
 * Wraps a FrameLayout as a separate application window, added through the activity's
 * WindowManager, and tracks whether that window is currently attached. show and dismiss add and
 * remove the window and then call hooks that subclasses override. updateLayout pushes changes to
 * mLayoutParams only while the window is attached, and helpers supply screen size and dp
 * conversion for positioning.
 */
package com.privotix.mlsdk.videoplayer.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 悬浮窗视图基类，封装 WindowManager 的 addView/removeView 与布局参数。
 */
public abstract class BaseFloatingView extends FrameLayout {
  private static final String TAG = "GMVPReplica.BFV";

  protected final Activity mActivity;
  protected final WindowManager mWindowManager;
  protected final WindowManager.LayoutParams mLayoutParams;
  private boolean mShowing;

  /**
   * The window takes no focus and lets touches outside it pass to windows behind it, while still
   * being told of outside touches and allowing touches to split across windows.
   */
  private static final int WM_FLAGS =
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                  | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                  | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                  | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                  | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

  protected BaseFloatingView(Activity activity, int width, int height) {
    super(activity);
    mActivity = activity;
    mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    // 使用黑色背景
    setBackgroundColor(Color.BLACK);

    mLayoutParams = new WindowManager.LayoutParams(width, height,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WM_FLAGS, PixelFormat.TRANSLUCENT);
    // Top-left gravity makes the layout x and y offsets from the top-left corner.
    mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // Cutout mode and system UI flags are copied from the activity so the floating window lays
      // out like the activity's own window.
      mLayoutParams.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
    }
    mLayoutParams.systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
  }

  /**
   * 显示悬浮窗（addView）。
   */
  public void show(boolean animated) {
    // When the window is already showing, only onPageShow runs again; a failed addView leaves
    // mShowing false and skips the hook.
    if (!mShowing) {
      try {
        mWindowManager.addView(this, mLayoutParams);
        mShowing = true;
      } catch (Exception e) {
        Log.e(TAG, "addView failed: " + e.getMessage());
        return;
      }
    }
    onPageShow();
  }

  /**
   * 关闭悬浮窗（removeView）。
   *
   * @param reason   关闭原因
   */
  public void dismiss(int reason, long duration, double speed, double volume) {
    if (mShowing) {
      // Cleared before removal, so a failed removeView still counts as dismissed; onPageDismiss
      // runs even when the window was not showing.
      mShowing = false;
      try {
        mWindowManager.removeView(this);
      } catch (Exception e) {
        Log.e(TAG, "removeView failed: " + e.getMessage());
      }
    }
    onPageDismiss(reason, duration, speed, volume);
  }

  protected void onPageShow() {
    // 新上悬浮窗之后，对其内部页面做额外处理
  }

  protected void onPageDismiss(int reason, long duration, double speed, double volume) {
    // 关闭悬浮窗之后，对其内部页面做额外处理
  }

  public boolean isShowing() {
    return mShowing;
  }

  public Activity getActivity() {
    return mActivity;
  }

  /** 更新 LayoutParams 并使其生效 */
  protected void updateLayout() {
    if (!mShowing) return;
    try {
      mWindowManager.updateViewLayout(this, mLayoutParams);
    } catch (Exception e) {
      Log.e(TAG, "updateViewLayout failed: " + e.getMessage());
    }
  }

  protected DisplayMetrics getRealScreenMetrics() {
    DisplayMetrics metrics = new DisplayMetrics();
    // From R on, only width, height and density are filled, with the size taken from the current
    // window metrics' bounds; older versions read the full real display metrics.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      Rect fullBounds = mWindowManager.getCurrentWindowMetrics().getBounds();
      metrics.widthPixels = fullBounds.width();
      metrics.heightPixels = fullBounds.height();
      metrics.density = getResources().getDisplayMetrics().density;
    } else {
      mWindowManager.getDefaultDisplay().getRealMetrics(metrics);
    }
    return metrics;
  }

  protected int dp2px(int dp) {
    float density = getResources().getDisplayMetrics().density;
    // Rounds half up: at density 1.5, 5 dp gives 7.5 + 0.5, which is 8 px.
    return (int) (density * dp + 0.5f);
  }
}
