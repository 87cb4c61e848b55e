package com.privotix.mlsdk.videoplayer.floating;

/** 浮窗页面显隐监听：form 为 MultiformFloatingManager 的 FORM_TYPE_*，reason 为 DISMISS_REASON_*。 */
public interface FloatingPlayerVisibleListener {
    void onShow(int formType);

    void onDismiss(int formType, int reason);
}
