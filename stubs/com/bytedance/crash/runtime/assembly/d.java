// Stand-in for the maker's crash SDK (Npth, not served): fills a report with the common params, device and user ids, user data of its type, tags,
// registered sdks and the script stack.
package com.bytedance.crash.runtime.assembly;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.ICommonParams;
import com.bytedance.crash.IScriptCallback;
import com.bytedance.crash.Npth;
import com.bytedance.crash.NpthBus;
import com.bytedance.crash.entity.b_2;

import org.json.JSONObject;

public class d {
    private static final d INSTANCE = new d();

    public static d getInstance() {
        return INSTANCE;
    }

    public b_2 assemblyCrash(CrashType type, b_2 entity) {
        ICommonParams params = NpthBus.getCommonParams();
        if (params != null) {
            entity.put("header", new JSONObject(params.getCommonParams()));
            entity.put("device_id", params.getDeviceId());
            entity.put("user_id", params.getUserId());
        }
        entity.put("custom_long", new JSONObject(Npth.collectUserData(type)));
        entity.put("tags", new JSONObject(Npth.getTags()));
        entity.put("sdk_info", new JSONObject(Npth.getSdks()));
        IScriptCallback script = Npth.getScriptStackCallback();
        if (script != null) {
            entity.put("script_stack", script.getScriptStackWhenCrash());
        }
        return entity;
    }
}
