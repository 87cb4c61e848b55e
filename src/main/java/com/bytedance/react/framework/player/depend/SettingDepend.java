package com.bytedance.react.framework.player.depend;

import android.content.Context;

import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.ttgame.gamelive.framework.settings.SettingsManager;

/**
 * Player settings known before the SDK starts: the last fetched settings kept on the device.
 */
public class SettingDepend {

    public static void fetchSettings() {
        Context context = BRNManager.newInstance().getAppContext();
        if (context != null) {
            SettingsManager.INSTANCE.loadFromCache(context);
        }
    }
}
