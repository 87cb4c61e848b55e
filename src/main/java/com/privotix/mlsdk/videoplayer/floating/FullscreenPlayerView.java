package com.privotix.mlsdk.videoplayer.floating;

import android.app.Activity;
import android.view.ViewGroup;

import com.privotix.mlsdk.videoplayer.player.IVideoPlayer;

/** 全屏形态：铺满屏幕的播放器窗口。 */
public final class FullscreenPlayerView extends BaseFloatingPlayerView {
    public static final int FORM_TYPE_FULLSCREEN = 1;

    public FullscreenPlayerView(Activity activity, IVideoPlayer player) {
        super(activity, player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onPageShow() {
        if (mVisibleListener != null) {
            mVisibleListener.onShow(FORM_TYPE_FULLSCREEN);
        }
    }

    @Override
    protected void onPageDismiss(int reason, long livingDuration, double playPosition, double playDuration) {
        if (mVisibleListener != null) {
            mVisibleListener.onDismiss(FORM_TYPE_FULLSCREEN, reason);
        }
    }
}
