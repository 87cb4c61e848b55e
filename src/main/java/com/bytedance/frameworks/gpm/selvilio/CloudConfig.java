package com.bytedance.frameworks.gpm.selvilio;

import org.json.JSONObject;

/**
 * Holds the adapters' cloud settings. request() fetches them on its own thread through
 * configRequest; until a fetch has returned, getData() is null and the adapters use their
 * built-in values.
 */
public class CloudConfig {

    private static final CloudConfig INSTANCE = new CloudConfig();

    public volatile IConfigRequest configRequest;

    private volatile JSONObject data;

    public static CloudConfig getInstance() {
        return INSTANCE;
    }

    public void request() {
        final IConfigRequest request = configRequest;
        if (request == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = request.fetch();
                if (result != null) {
                    data = result;
                }
            }
        }, "selvilio-config").start();
    }

    public JSONObject getData() {
        return data;
    }
}
