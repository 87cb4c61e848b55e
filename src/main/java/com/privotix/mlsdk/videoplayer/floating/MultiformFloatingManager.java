/*
 * Coordinates two player views that share one IVideoPlayer: a draggable floating window and a
 * fullscreen view. The constructor adds them in that order, so a form type constant is also that
 * view's index in mFormViews. Below API 23 only the floating view is shown, and it morphs between
 * the two shapes; from API 23 on, a switch dismisses every other view and shows the target.
 * switchTo opens a showing session and records its start time, and dismissAll closes it. Each
 * dismiss call passes the session length plus the playback position and duration in seconds.
 * Loading, video-size and visibility-listener calls reach both views at any API level.
 */
package com.privotix.mlsdk.videoplayer.floating;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.privotix.mlsdk.videoplayer.player.IVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 多形态浮窗管理器（对外统一入口）
 *
 * - 持有多种形态的浮窗 View（form → BaseFloatingPlayerView 映射）
 * - 管理浮窗切换、显隐、回收
 * - 操作播放器（暂停/播放/释放）
 * - 设置 overlay、close view、loading 等
 * - 应用层只需与此类交互
 */
public final class MultiformFloatingManager {

    /**
     * Form types are also list indices into mFormViews, so their values must match the order in
     * which the constructor adds the views.
     */
    public static final int FORM_TYPE_WINDOW      = 0;
    public static final int FORM_TYPE_FULLSCREEN   = 1;

    /**
     * Reasons go unchanged to each view's dismiss call; switchTo uses SWITCH for the views it
     * hides, and release uses RELEASE.
     */
    public static final int DISMISS_REASON_USER       = 0; // 用户关闭
    public static final int DISMISS_REASON_PROGRAMMATIC = 1;
    public static final int DISMISS_REASON_SWITCH     = 2; // 切换了 form
    public static final int DISMISS_REASON_RELEASE    = 3; // 播放器被释放了

    private final IVideoPlayer mPlayer;
    private final List<BaseFloatingPlayerView> mFormViews;
    /**
     * Set by switchTo and reset to -1 by dismissAll.
     */
    private int mCurrentType = -1; // -1 表示未显示
    /**
     * Wall-clock milliseconds when the current showing session began; 0 means no session, and
     * getStayDuration then reports -1.
     */
    private long mShowTime = 0;
    private OnTypeChangeListener mTypeChangeListener;

    /** API < M：WindowPlayerView 变形模式；API >= M：多 View 切换模式 */
    private static final boolean USE_MORPH = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

    public MultiformFloatingManager(Activity activity, IVideoPlayer player,
                                          int originLeft, int originTop,
                                          int windowWidth, int windowHeight) {
        mPlayer = player;
        mFormViews = new ArrayList<>();

        // 浮窗 form：WindowPlayerView（用户可拖拽）
        WindowPlayerView windowView = new WindowPlayerView(activity, player,
                originLeft, originTop, windowWidth, windowHeight);
        // Added first, so it sits at index FORM_TYPE_WINDOW; getFormView and the loop in switchTo
        // rely on this order, and the fullscreen view lands at index 1.
        mFormViews.add(windowView);

        // 全屏 form：FullscreenPlayerView
        FullscreenPlayerView fullscreenView = new FullscreenPlayerView(activity, player);
        mFormViews.add(fullscreenView);
    }

    // ========== 播放器操作 ==========

    /**
     * 切换到指定 form。
     *
     * API < 23: WindowPlayerView 变形（morphToType + showOverlay）
     * API >= 23: 隐藏旧 form → 显示新 form → showOverlay
     *
     * @param formType FORM_TYPE_WINDOW / FORM_TYPE_FULLSCREEN
     */
    public void switchTo(int formType) {
        // If the player was playing, it is paused and the calling thread sleeps 20 ms before any
        // view changes; an interrupt is ignored, and playback resumes only at the very end.
        boolean wasPlaying = mPlayer.isPlaying();
        if (wasPlaying) {
            mPlayer.pause();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }

        // A switch with no current form opens a new session; the stats are read after the pause
        // and before any view changes.
        boolean isFirstShow = (mCurrentType == -1);
        long stayDuration = getStayDuration();
        double currentPosition = getCurrentPosition();
        double totalDuration = getTotalDuration();

        // formType is not range-checked on this path; morphToType treats any value other than 0 as
        // fullscreen.
        if (USE_MORPH) {
            WindowPlayerView wpv = getWindowPlayerView();
            if (isFirstShow) {
                // 首次展示：显示浮窗并记录展示时间
                if (wpv != null) {
                    // show(false) runs only on the first show; later switches only morph and show
                    // the overlay.
                    wpv.show(false);
                }
                mShowTime = System.currentTimeMillis();
            }
            if (wpv != null) {
                wpv.morphToType(formType);
                wpv.showOverlay();
            }
        } else {
            // API >= 23: 隐藏旧 form → 显示新 form
            for (int i = 0; i < mFormViews.size(); i++) {
                if (i != formType) {
                    mFormViews.get(i).dismiss(DISMISS_REASON_SWITCH, stayDuration, currentPosition, totalDuration);
                }
            }
            BaseFloatingPlayerView target = getFormView(formType);
            if (target != null) {
                // Passes false on the first show and true on every later switch.
                target.show(!isFirstShow);
                target.showOverlay();
            }
            if (isFirstShow) {
                // 首次展示：记录展示时间
                mShowTime = System.currentTimeMillis();
            }
        }

        // Recorded and reported to the listener after the views have changed, and before playback
        // resumes.
        mCurrentType = formType;
        if (mTypeChangeListener != null) {
            mTypeChangeListener.onTypeChanged(formType);
        }

        if (wasPlaying) {
            mPlayer.play();
        }
    }

    /**
     * 摧毁所有浮窗。
     * API < 23: 仅操作 WindowPlayerView
     * API >= 23: 操作所有 form
     */
    public void dismissAll(int reason) {
        // 关闭前暂停播放器
        mPlayer.pause();
        // Read after pausing, so the reported position is the paused one.
        long stayDuration = getStayDuration();
        double currentPosition = getCurrentPosition();
        double totalDuration = getTotalDuration();

        // Below API 23 only the floating view is dismissed, matching switchTo, which shows only
        // that view.
        if (USE_MORPH) {
            WindowPlayerView wpv = getWindowPlayerView();
            if (wpv != null) {
                wpv.dismiss(reason, stayDuration, currentPosition, totalDuration);
            }
        } else {
            for (BaseFloatingPlayerView fv : mFormViews) {
                fv.dismiss(reason, stayDuration, currentPosition, totalDuration);
            }
        }
        // Clearing both makes the next switchTo a first show with a fresh start time; the player
        // stays paused.
        mShowTime = 0;
        mCurrentType = -1;
    }

    /**
     * 释放浮窗资源。
     */
    public void release() {
        // dismissAll reads position and duration from the player, so it runs before the player is
        // released.
        dismissAll(DISMISS_REASON_RELEASE);
        mPlayer.release();
    }

    // ========== 播放器状态通知 - 所有 form 均需响应 ==========

    public void onVideoSizeChanged(int width, int height) {
        // Sent to both views, including the fullscreen view that switchTo never shows below API
        // 23.
        for (BaseFloatingPlayerView fv : mFormViews) {
            fv.onVideoSizeChanged(width, height);
        }
    }

    public void showLoading() {
        for (BaseFloatingPlayerView fv : mFormViews) {
            fv.showLoading();
        }
    }

    public void hideLoading() {
        for (BaseFloatingPlayerView fv : mFormViews) {
            fv.hideLoading();
        }
    }

    // ========== 配置 ==========

    /**
     * 为 WindowPlayerView 设置自定义拖拽监听。
     * 仅对浮窗 form（type=0）有效。
     */
    public void setCustomOnDragListener(CustomOnDragListener listener) {
        // Only the floating view at index 0 receives the drag listener.
        BaseFloatingPlayerView fv = getFormView(FORM_TYPE_WINDOW);
        if (fv != null) {
            fv.setCustomOnDragListener(listener);
        }
    }

    /**
     * 设置 form 切换监听（浮窗 ↔ 全屏）。
     */
    public void setOnTypeChangeListener(OnTypeChangeListener listener) {
        mTypeChangeListener = listener;
    }

    /**
     * 设置页面显隐监听。
     */
    public void setFloatingPlayerVisibleListener(FloatingPlayerVisibleListener listener) {
        for (BaseFloatingPlayerView fv : mFormViews) {
            fv.setFloatingPlayerVisibleListener(listener);
        }
    }

    // ========== 配置 ==========

    /**
     * 为指定 form 设置 overlay 视图。
     *
     * API < 23: type=0 → MORPH primary overlay; type=1 → SECONDARY overlay
     * API >= 23: 分别设置到对应 form 自身
     */
    public void setOverlayView(int formType, View overlay) {
        // Below API 23 a fullscreen overlay becomes the floating view's secondary overlay, shown
        // while it is morphed; unlike the primary overlay, it is not given auto-dismiss here.
        if (USE_MORPH) {
            WindowPlayerView wpv = getWindowPlayerView();
            if (wpv == null) return;
            if (formType == FORM_TYPE_WINDOW) {
                wpv.setOverlay(overlay);
                wpv.setOverlayAutoDismiss(true);
            } else {
                wpv.addSecondaryOverlay(overlay);
            }
        } else {
            BaseFloatingPlayerView fv = getFormView(formType);
            if (fv != null) {
                fv.setOverlay(overlay);
                fv.setOverlayAutoDismiss(true);
            }
        }
    }

    /**
     * 为指定 form 设置关闭按钮视图。
     *
     * API < 23: type=0 → MORPH primary close; type=1 → SECONDARY close
     * API >= 23: 分别设置到对应 form 自身
     */
    public void setCloseView(int formType, View closeView) {
        // The same split as setOverlayView: below API 23 a fullscreen close view becomes the
        // floating view's secondary close view.
        if (USE_MORPH) {
            WindowPlayerView wpv = getWindowPlayerView();
            if (wpv == null) return;
            if (formType == FORM_TYPE_WINDOW) {
                wpv.setCloseView(closeView);
            } else {
                wpv.setSecondaryCloseView(closeView);
            }
        } else {
            BaseFloatingPlayerView fv = getFormView(formType);
            if (fv != null) {
                fv.setCloseView(closeView);
            }
        }
    }

    // ========== overlay 控制 ==========

    /**
     * 显示指定 form 的 overlay。
     * API < 23: 由 WindowPlayerView 按当前形态显示 overlay
     * API >= 23: 显示对应 form 的 overlay
     */
    public void showOverlay(int formType) {
        BaseFloatingPlayerView fv;
        // Below API 23 formType is ignored, and the floating view picks the primary or secondary
        // overlay by its current shape.
        if (USE_MORPH) {
            fv = getWindowPlayerView();
        } else {
            fv = getFormView(formType);
        }
        if (fv != null) {
            fv.showOverlay();
        }
    }

    /**
     * 隐藏指定 form 的 overlay。
     */
    public void dismissOverlay(int formType) {
        BaseFloatingPlayerView fv;
        if (USE_MORPH) {
            fv = getWindowPlayerView();
        } else {
            fv = getFormView(formType);
        }
        if (fv != null) {
            fv.dismissOverlay();
        }
    }

    // ========== 查询 ==========

    /**
     * 摧毁当前显示的 form 浮窗。
     *
     * @param reason DISMISS_REASON_USER / DISMISS_REASON_PROGRAMMATIC 等
     */
    public void dismissCurrent(int reason) {
        // Unlike dismissAll, this neither pauses the player nor clears mCurrentType or the show
        // time; from API 23, with nothing showing (-1), getFormView returns null and nothing
        // happens.
        BaseFloatingPlayerView fv;
        if (USE_MORPH) {
            fv = getWindowPlayerView();
        } else {
            fv = getFormView(mCurrentType);
        }
        if (fv != null) {
            fv.dismiss(reason, getStayDuration(), getCurrentPosition(), getTotalDuration());
        }
    }

    /**
     * 当前显示的 form（-1 表示未显示）。
     */
    public int getShowingFormType() {
        return mCurrentType;
    }

    /**
     * 查询浮窗位置：[x, y, x+w, y+h]。
     */
    public int[] getLocationArray() {
        // Returns {0, 0, 0, 0} if index 0 is not a WindowPlayerView.
        BaseFloatingPlayerView fv = getFormView(FORM_TYPE_WINDOW);
        if (fv instanceof WindowPlayerView) {
            return ((WindowPlayerView) fv).getLocationArray();
        }
        return new int[4];
    }

    // ========== 内部 ==========

    BaseFloatingPlayerView getFormView(int formType) {
        // Rejects -1 (nothing showing) and any index past the list, so callers get null instead of
        // an exception.
        if (formType < 0 || formType >= mFormViews.size()) {
            return null;
        }
        return mFormViews.get(formType);
    }

    private WindowPlayerView getWindowPlayerView() {
        BaseFloatingPlayerView fv = getFormView(FORM_TYPE_WINDOW);
        return (fv instanceof WindowPlayerView) ? (WindowPlayerView) fv : null;
    }

    /**
     * 获取展示时长（毫秒，-1 表示无效）。
     */
    private long getStayDuration() {
        // Example: shown at 10,000 and now 13,500 gives 3,500 ms.
        return mShowTime > 0 ? System.currentTimeMillis() - mShowTime : -1;
    }

    /**
     * 获取当前播放位置（秒级，-1 表示无效）。
     */
    private double getCurrentPosition() {
        long posMs = mPlayer.getCurrentPosition();
        // Example: 2,500 ms gives 2.5; a position of 0 is valid, and any negative value gives -1.
        return posMs >= 0 ? posMs / 1000.0 : -1;
    }

    /**
     * 获取视频总时长（秒级，-1 表示无效）。
     */
    private double getTotalDuration() {
        long durMs = mPlayer.getDuration();
        // Unlike the position, a duration of 0 counts as unknown and gives -1.
        return durMs > 0 ? durMs / 1000.0 : -1;
    }
}
