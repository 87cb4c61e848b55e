/*
 * Floating player view that the user drags around the screen, and that below API 23 can also morph
 * to fill the screen. Touches go to a DragHandler, whose callbacks move the layout params by
 * clamped steps, notify the drag listener and show the overlay on tap. morphToType saves the
 * floating geometry, switches to MATCH_PARENT at the origin, and later restores that geometry.
 * While morphed, touches only reveal the secondary overlay and close view, which stand in for the
 * primary ones. The fixed floating width and height drive clamping and the reported location.
 */
package com.privotix.mlsdk.videoplayer.floating;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.privotix.mlsdk.videoplayer.player.IVideoPlayer;

public final class WindowPlayerView extends BaseFloatingPlayerView {

    private static final String TAG = "GMVPReplica.WPV";
    public static final int FORM_TYPE_WINDOW = 0;

    /**
     * Read from the real screen metrics on first use and cached for the life of the view; -1 means
     * not yet read.
     */
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;

    /**
     * The floating size from the base constructor's layout params; it stays fixed while morphed
     * and is used for clamping and getLocationArray.
     */
    private final int mWidth;
    private final int mHeight;
    private final DragHandler mDragHandler;
    private boolean mMorphedToFullscreen = false;
    /**
     * Floating geometry saved on the morph to fullscreen and written back on the morph to the
     * window.
     */
    private int mSavedWidth, mSavedHeight, mSavedX, mSavedY;
    private View mSecondaryOverlay;
    private View mSecondaryCloseView;

    public WindowPlayerView(Activity activity, IVideoPlayer player,
                              int left, int top, int width, int height) {
        super(activity, player, width, height);

        mWidth = mLayoutParams.width;
        mHeight = mLayoutParams.height;

        mLayoutParams.x = left;
        mLayoutParams.y = top;

        float density = activity.getResources().getDisplayMetrics().density;
        // Drag listener codes: 1 on drag start and 3 on drag end; taps show the overlay.
        mDragHandler = new DragHandler(density, new DragHandler.Callback() {
            @Override
            public void onDragStart(float clientX, float clientY) {
                if (mOnDragListener != null) {
                    // 1：拖拽开始
                    mOnDragListener.onDrag(WindowPlayerView.this, 1);
                }
            }

            @Override
            public void onDrag(float stepX, float stepY) {
                // Steps are truncated to int and clamped before being applied; example: x=10 and a
                // step of -25 gives an adjusted step of -10, so x ends at 0.
                mLayoutParams.x += adjustDx((int) stepX);
                mLayoutParams.y += adjustDy((int) stepY);
                updateLayout();
            }

            @Override
            public void onDragEnd(float clientX, float clientY) {
                if (mOnDragListener != null) {
                    // 3：拖拽结束
                    mOnDragListener.onDrag(WindowPlayerView.this, 3);
                }
            }

            @Override
            public void onTap(float clientX, float clientY) {
                showOverlay();
            }
        });
    }

    // ========== 触摸 ==========

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While morphed, every event is consumed and dragging is off; only ACTION_UP shows the
        // overlay.
        if (mMorphedToFullscreen) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showOverlay();
            }
            return true;
        }

        // Before the view has a size, touches are not consumed.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }

        return mDragHandler.onTouchEvent(event);
    }

    // ========== 生命周期回调 ==========

    @Override
    protected void onPageShow() {
        if (mVisibleListener != null) {
            mVisibleListener.onShow(FORM_TYPE_WINDOW);
        }
    }

    @Override
    protected void onPageDismiss(int reason, long livingDuration, double playPosition, double playDuration) {
        // Only the reason is forwarded; the duration and position arguments are not passed to the
        // listener.
        if (mVisibleListener != null) {
            mVisibleListener.onDismiss(FORM_TYPE_WINDOW, reason);
        }
    }

    // ========== 扩展视图 ==========

    public void addSecondaryOverlay(View overlay) {
        // The overlay starts hidden and fills the view; it appears only through showOverlay while
        // morphed.
        mSecondaryOverlay = overlay;
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
            addView(overlay, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void setSecondaryCloseView(View closeView) {
        mSecondaryCloseView = closeView;
        if (closeView != null) {
            closeView.setVisibility(View.GONE);
            addView(closeView);
        }
    }

    // ========== 变形 form ==========

    /**
     * 在浮窗与全屏形态之间变形。
     */
    public void morphToType(int formType) {
        // Any value other than 0 counts as fullscreen, for example 1 or 5.
        boolean wantFullscreen = (formType != FORM_TYPE_WINDOW);
        // If there is no change of shape, the layout is left alone; when already fullscreen, the
        // primary overlay and close view are hidden again.
        if (wantFullscreen == mMorphedToFullscreen) {
            if (mMorphedToFullscreen) {
                if (mOverlayView != null) mOverlayView.setVisibility(View.GONE);
                if (mCloseView != null) mCloseView.setVisibility(View.GONE);
            }
            return;
        }

        if (wantFullscreen) {
            // Saved before the params are overwritten, so the morph back can restore the exact
            // floating position and size.
            mSavedWidth = mLayoutParams.width;
            mSavedHeight = mLayoutParams.height;
            mSavedX = mLayoutParams.x;
            mSavedY = mLayoutParams.y;

            mLayoutParams.width = LayoutParams.MATCH_PARENT;
            mLayoutParams.height = LayoutParams.MATCH_PARENT;
            mLayoutParams.x = 0;
            mLayoutParams.y = 0;
            markLayoutResize();
            updateLayout();

            if (mOverlayView != null) mOverlayView.setVisibility(View.GONE);
            if (mCloseView != null) mCloseView.setVisibility(View.GONE);
        } else {
            mLayoutParams.width = mSavedWidth;
            mLayoutParams.height = mSavedHeight;
            mLayoutParams.x = mSavedX;
            mLayoutParams.y = mSavedY;
            markLayoutResize();
            updateLayout();

            // Back in window form, the secondary views are hidden so that only the primary overlay
            // can show.
            if (mSecondaryOverlay != null) mSecondaryOverlay.setVisibility(View.GONE);
            if (mSecondaryCloseView != null) mSecondaryCloseView.setVisibility(View.GONE);
        }

        mMorphedToFullscreen = wantFullscreen;
    }

    // ========== overlay 悬停 ==========

    @Override
    public void showOverlay() {
        // While morphed, the secondary views and the dismiss timer are handled here, and the base
        // class overlay is not shown.
        if (mMorphedToFullscreen) {
            if (mSecondaryOverlay != null) mSecondaryOverlay.setVisibility(View.VISIBLE);
            if (mSecondaryCloseView != null) mSecondaryCloseView.setVisibility(View.VISIBLE);
            resetOverlayDismissTimer();
        } else {
            super.showOverlay();
        }
    }

    @Override
    public void dismissOverlay() {
        // The base dismiss always runs; the secondary views are hidden as well only while morphed.
        super.dismissOverlay();
        if (mMorphedToFullscreen) {
            if (mSecondaryOverlay != null) mSecondaryOverlay.setVisibility(View.GONE);
            if (mSecondaryCloseView != null) mSecondaryCloseView.setVisibility(View.GONE);
        }
    }

    // ========== 位置管理 ==========

    public void setPosition(int left, int top) {
        // Unlike dragging, which clamps each step, this clamps the final position.
        mLayoutParams.x = left;
        mLayoutParams.y = top;
        clampPosition();
        updateLayout();
    }

    /**
     * 显示/隐藏浮窗。
     * hide=true 设为 INVISIBLE，hide=false 恢复 VISIBLE
     */
    public void setHide(boolean hide) {
        setVisibility(hide ? INVISIBLE : VISIBLE);
    }

    /**
     * 获取浮窗位置坐标数组 [left, top, left+width, top+height]。
     */
    public int[] getLocationArray() {
        int left = mLayoutParams.x;
        int top = mLayoutParams.y;
        // Uses the fixed floating size, so while morphed it reports x=0, y=0 with the floating
        // size; example: left 100, top 200 at 320x180 gives {100, 200, 420, 380}.
        return new int[]{left, top, left + mWidth, top + mHeight};
    }

    // ========== 内部辅助 ==========

    private void clampPosition() {
        int sw = getScreenWidth();
        int sh = getScreenHeight();
        if (sw > 0) {
            // Example: screen 1080 wide and width 320 with x=900 gives min(900, 760) = 760; if the
            // view is wider than the screen, the result is 0.
            mLayoutParams.x = Math.max(0, Math.min(mLayoutParams.x, sw - mWidth));
        }
        if (sh > 0) {
            mLayoutParams.y = Math.max(0, Math.min(mLayoutParams.y, sh - mHeight));
        }
    }

    private int adjustDx(int dx) {
        int nx = mLayoutParams.x + dx;
        // Example: x=700, dx=100, screen 1080, width 320: 800+320 exceeds 1080, so the step
        // becomes 1080-700-320 = 60 and x lands at 760.
        if (nx < 0) return -mLayoutParams.x;
        int sw = getScreenWidth();
        if (sw > 0 && nx + mWidth > sw) return sw - mLayoutParams.x - mWidth;
        return dx;
    }

    private int adjustDy(int dy) {
        int ny = mLayoutParams.y + dy;
        if (ny < 0) return -mLayoutParams.y;
        int sh = getScreenHeight();
        if (sh > 0 && ny + mHeight > sh) return sh - mLayoutParams.y - mHeight;
        return dy;
    }

    private int getScreenWidth() {
        if (mScreenWidth < 0) {
            mScreenWidth = getRealScreenMetrics().widthPixels;
        }
        return mScreenWidth;
    }

    private int getScreenHeight() {
        if (mScreenHeight < 0) {
            mScreenHeight = getRealScreenMetrics().heightPixels;
        }
        return mScreenHeight;
    }
}
