package com.privotix.mlsdk.videoplayer.floating;

/**
 * 浮窗/全屏切换监听。
 * <p>
 * 当调用方切换 form（如浮窗 ↔ 全屏）时通知 UI 更新。
 */
public interface OnTypeChangeListener {
    /**
     * Same values as the manager's FORM_TYPE constants and as the form type given to switchTo.
     */
    int FORM_TYPE_WINDOW     = 0;
    int FORM_TYPE_FULLSCREEN = 1;

    void onTypeChanged(int formType);
}
