package gsdk.impl.crash.isolate;

import com.bytedance.crash.ICommonParams;
import com.bytedance.ttgame.module.crash.CrashInitConfig;
import com.ss.android.common.applog.TeaAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields every crash report carries, taken from the crash config: aid, channel, app version,
 * user id and the config's params. The device id is the one analytics registered (null until then).
 */
public class CrashCommonParams implements ICommonParams {
    private final CrashInitConfig config;

    public CrashCommonParams(CrashInitConfig config) {
        this.config = config;
    }

    @Override
    public Map<String, Object> getCommonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("aid", config.getAid());
        params.put("channel", config.getChannel());
        params.put("app_name", config.getAppName());
        params.put("server_region", config.getServerRegion());
        if (config.getParams() != null) {
            params.putAll(config.getParams());
        }
        return params;
    }

    @Override
    public String getDeviceId() {
        return TeaAgent.getServerDeviceId();
    }

    @Override
    public String getUserId() {
        return config.getUserId();
    }
}
