/*
 * Sets up the live-player SDK once per process, and only on the main process. It stores the
 * config, fetches settings, configures the shared HTTP client and app-log dependency, and opens
 * PlayerManager. It then reports an init_result event whether setup succeeded or threw. The static
 * initialized flag tells callers whether another init call is still needed.
 */
package com.bytedance.react.framework.player;

import android.content.Context;

import com.bytedance.react.framework.player.depend.SettingDepend;
import com.bytedance.ttgame.gamelive.framework.LiveConfig;
import com.bytedance.ttgame.gamelive.framework.monitor.AppLogUtils;
import com.bytedance.ttgame.gamelive.framework.monitor.SDKEventReporter;
import com.bytedance.ttgame.gamelive.framework.network.HttpClient;
import com.bytedance.ttgame.gamelive.framework.util.ProcessUtils2;
import com.bytedance.ttgame.gamelive.player.webview.PlayerManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GameLiveSdk {

    private static boolean initialized = false;
    private static LiveConfig config;

    public static void init(Context context, LiveConfig config) {
        // Other processes return here without setting initialized, so isInitialized stays false
        // there.
        if (!ProcessUtils2.isMainProcess(context)) return;
        if (!initialized) {
            GameLiveSdk.config = config;
            try {
                SettingDepend.fetchSettings();
                HttpClient.getInstance().init(GameLiveSdk.config.getNetworkDepend());
                HttpClient.getInstance().setSandbox(GameLiveSdk.config.isDebug());

                AppLogUtils.INSTANCE.setDepend(GameLiveSdk.config.getAppLogDepend());

                PlayerManager.INSTANCE.open(context, GameLiveSdk.config);
                // This is set only after PlayerManager opens. If any earlier step throws, the
                // catch reports the exception message, initialized stays false, and the next init
                // call runs every step again.
                initialized = true;

                JSONObject extra = new JSONObject();
                extra.put("code", 0);
                extra.put("message", "SUCCESS");
                SDKEventReporter.INSTANCE.report("init_result", extra, null, null);
            } catch (Exception e) {
                JSONObject extra = new JSONObject();
                try {
                    extra.put("code", 0);
                    extra.put("message", "THROW_EXCEPTION");
                    extra.put("extra_message", e.getMessage());
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                SDKEventReporter.INSTANCE.report("init_result", extra, null, null);
            }
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
