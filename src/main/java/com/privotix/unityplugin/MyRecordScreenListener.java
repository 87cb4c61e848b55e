/*
 * Forwards screen-recording callbacks to Unity as messages to the GameEntry object. On error or
 * finish it clears the shared AndroidUtile.screenCapturer, so a new capturer has to be created
 * before recording again.
 */
package com.privotix.unityplugin;

import cn.uc.librendr.lib.screencap.RecordScreenListener;

import com.unity3d.player.UnityPlayer;

public class MyRecordScreenListener implements RecordScreenListener {
    @Override
    public void onError(String errorMsg) {
        UnityPlayer.UnitySendMessage(
                "GameEntry",
                "RecordScreenListener_onError",
                errorMsg);
        AndroidUtile.screenCapturer = null;
    }

    /**
     * Progress updates are deliberately not sent to Unity.
     */
    @Override
    public void onProgressUpdate(long currentRecordTime) {

    }

    @Override
    public void onFinish(String videoPath) {
        UnityPlayer.UnitySendMessage(
                "GameEntry",
                "RecordScreenListener_onFinish",
                videoPath);
        AndroidUtile.screenCapturer = null;
    }

    @Override
    public void onInit() {
        // Unity gets a fixed "1" here, because there is no data to pass on init.
        UnityPlayer.UnitySendMessage(
                "GameEntry",
                "RecordScreenListener_onInit",
                "1");
    }
}
