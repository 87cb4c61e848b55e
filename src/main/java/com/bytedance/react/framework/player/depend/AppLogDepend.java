package com.bytedance.react.framework.player.depend;

import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.ttgame.gamelive.framework.monitor.IAppLogDepend;

import org.json.JSONObject;

import java.util.Map;

/**
 * The live SDK's app-log identifiers and events, answered by the host through BRNManager.
 */
public class AppLogDepend implements IAppLogDepend {

    @Override
    public String getChannel() {
        return commonParam("channel");
    }

    @Override
    public String getDid() {
        String did = BRNManager.newInstance().getServerDeviceId();
        return did != null ? did : "";
    }

    @Override
    public String getAid() {
        String aid = BRNManager.newInstance().getAppID();
        return aid != null ? aid : "";
    }

    @Override
    public String getInstallId() {
        return commonParam("install_id");
    }

    @Override
    public void onEventV3(String event, JSONObject params) {
        BRNManager.newInstance().sendLog(event, params);
    }

    private static String commonParam(String key) {
        Map<String, Object> params = BRNManager.newInstance().getCommonParams();
        Object value = params != null ? params.get(key) : null;
        return value != null ? value.toString() : "";
    }
}
