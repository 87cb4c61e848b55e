package com.bytedance.react.framework.player.depend;

import android.content.Context;

import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.ttgame.gamelive.framework.depend.CommonMonitorDepend;

import org.json.JSONObject;

/**
 * The live SDK's monitor events, reported through the host's monitor (BRNManager.reportMonitor).
 */
public class MonitorDepend implements CommonMonitorDepend {

    @Override
    public void init(Context context, JSONObject config) {
    }

    @Override
    public void reportEvent(String eventName, JSONObject category, JSONObject metric, JSONObject extra) {
        BRNManager.newInstance().reportMonitor(eventName, metric, category, extra);
    }
}
