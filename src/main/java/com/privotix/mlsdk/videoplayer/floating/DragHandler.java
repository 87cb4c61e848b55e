/*
 * Turns a stream of touch events into a drag start, per-move deltas and a drag end, or into a tap,
 * using raw screen coordinates. A drag begins once movement from the down point passes a
 * density-scaled slop. A release without a drag within one second counts as a tap.
 */
package com.privotix.mlsdk.videoplayer.floating;

import android.view.MotionEvent;

/**
 * 处理拖拽事件
 */
public class DragHandler {
  private static final float SLOP_DP = 4f;

  public interface Callback {
    /** 拖动开始 */
    void onDragStart(float rawX, float rawY);

    /**
     * 拖动中。
     *
     * @param dx 横向移动像素
     * @param dy 纵向移动像素
     */
    void onDrag(float dx, float dy);

    /** 拖动结束 */
    void onDragEnd(float rawX, float rawY);

    /** 单击事件（短时间内无大幅度移动） */
    void onTap(float rawX, float rawY);
  }

  private static final long LONG_PRESS_MS = 1000L;

  private final Callback mCallback;
  private final float mSlop;

  private float mDownX;
  private float mDownY;
  private float mLastX;
  private float mLastY;
  private boolean mDragging = false;

  private long mDownTime = 0L;

  public DragHandler(float density, Callback callback) {
    // Four dp in pixels, for example 12 px at density 3.
    mSlop = SLOP_DP * density;
    mCallback = callback;
  }

  /**
   * 处理触摸事件
   *
   * @return 是否应该返回 true 到 onTouchEvent
   */
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        mDownX = event.getRawX();
        mDownY = event.getRawY();
        mLastX = mDownX;
        mLastY = mDownY;
        mDragging = false;
        mDownTime = System.currentTimeMillis();
        return true;

      case MotionEvent.ACTION_MOVE:
        float x = event.getRawX();
        float y = event.getRawY();
        if (!mDragging) {
          float totalDx = x - mDownX;
          float totalDy = y - mDownY;
          // Each axis is checked on its own: at density 3, a move from (100,100) to (113,100)
          // exceeds 12 px and starts the drag.
          if (Math.abs(totalDx) > mSlop || Math.abs(totalDy) > mSlop) {
            mDragging = true;
            mCallback.onDragStart(mDownX, mDownY);
          }
        }
        if (mDragging) {
          // The first delta is measured from the down point, so the movement that passed the slop
          // is still delivered: (13,0) in that example.
          mCallback.onDrag(x - mLastX, y - mLastY);
          mLastX = x;
          mLastY = y;
        }
        return mDragging;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        boolean wasDragging = mDragging;
        mDragging = false;
        if (wasDragging) {
          mCallback.onDragEnd(event.getRawX(), event.getRawY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
          if (System.currentTimeMillis() - mDownTime < LONG_PRESS_MS) {
            // 未拖拽且按下时间较短，视为单击
            mCallback.onTap(event.getRawX(), event.getRawY());
            return true;
          }
        }
        return wasDragging;
    }
    return false;
  }

  public boolean isDragging() {
    return mDragging;
  }
}
