/*
 * Sets up the analytics agent and, once the device is registered, the crash monitors. `init`
 * registers a device-registration listener, installs the default HTTP client and starts `TeaAgent`
 * with a region-specific endpoint set and a `ParamsProvider`. Every listener callback goes through
 * `initIfIdsReady`, which waits until both the device id and the install id are non-empty. The
 * first time they are, the atomic flag lets exactly one caller post SDK and app monitor setup to
 * the main thread and notify the configured device listener. Both monitor helpers are loaded by
 * reflection, so a missing module is only logged.
 */
package gsdk.impl.crash.isolate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.common.utility.k;
import com.bytedance.ttgame.module.crash.CrashInitConfig;
import com.bytedance.ttgame.module.crash.CrashService;
import com.bytedance.ttgame.module.crash.INetworkClient;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfig;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.applog.UrlConfig;
import com.ss.android.deviceregister.DeviceRegisterManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnalyticsInitializer {
    /**
     * Endpoint set returned by `getUrlConfig` when `CrashService` reports the America region; the
     * device-register and alert-check arrays each list three hosts for the same service path.
     */
    private static final UrlConfig vaUrlConfig = new UrlConfig(
            new String[]{"https://log-va.bytegsdk.com/service/2/app_log/"},
            new String[]{"https://rtlog-va.bytegsdk.com/service/2/app_log/"},
            new String[]{"https://log-va.bytegsdk.com/service/2/device_register/",
                    "https://gsdk-quic-gcp-va.bytegsdk.com/service/2/device_register/",
                    "https://gsdk19-va.bytegsdk.com/service/2/device_register/",},
            new String[]{"https://log-va.bytegsdk.com/service/2/app_alert_check/",
                    "https://gsdk-quic-gcp-va.bytegsdk.com/service/2/app_alert_check/",
                    "https://gsdk19-va.bytegsdk.com/service/2/app_alert_check/",},
            "https://log-va.bytegsdk.com/service/2/log_settings/",
            new String[]{"https://log-va.bytegsdk.com/service/2/app_log/"},
            "https://log-va.bytegsdk.com/service/2/log_settings/",
            "https://vaali-dpprofile.byteoversea.com");

    /**
     * Endpoint set used in every other case; unlike the va set, both of its app log arrays carry a
     * second host.
     */
    private static final UrlConfig sgUrlConfig = new UrlConfig(
            new String[]{"https://log-sg.bytegsdk.com/service/2/app_log/","https://log15.byteoversea.com/service/2/app_log/"},
            new String[]{"https://rtlog-sg.bytegsdk.com/service/2/app_log/"},
            new String[]{"https://gsdk-quic-gcp-sg.bytegsdk.com/service/2/device_register/",
                    "https://log-sg.bytegsdk.com/service/2/device_register/",
                    "https://gsdk19-sg.bytegsdk.com/service/2/device_register/",},
            new String[]{"https://gsdk-quic-gcp-sg.bytegsdk.com/service/2/app_alert_check/",
                    "https://log-sg.bytegsdk.com/service/2/app_alert_check/",
                    "https://gsdk19-sg.bytegsdk.com/service/2/app_alert_check/",},
            "https://log-sg.bytegsdk.com/service/2/log_settings/",
            new String[]{"https://log-sg.bytegsdk.com/service/2/app_log/","https://log15.byteoversea.com/service/2/app_log/"},
            "https://log-sg.bytegsdk.com/service/2/log_settings/",
            "https://sgali-dpprofile.byteoversea.com");

    // Set once both device id and install id are known, so the monitors are initialized only once
    private static final AtomicBoolean initialized = new AtomicBoolean(false);


    /**
     * All three callbacks ignore their arguments and re-read both ids from `TeaAgent`. Whichever
     * event first arrives while both ids exist triggers setup, and the rest do nothing.
     */
    private static final DeviceRegisterManager.OnDeviceConfigUpdateListener deviceRegisterListener = new DeviceRegisterManager.OnDeviceConfigUpdateListener() {

        @Override
        public void onDeviceRegistrationInfoChanged(String deviceId, String installId) {
            onDeviceIdsChanged();
        }

        @Override
        public void onRemoteConfigUpdate(boolean success, boolean from_local) {
            onDeviceIdsChanged();
        }

        @Override
        public void onDidLoadLocally(boolean success) {
            onDeviceIdsChanged();
        }
    };

    static void onDeviceIdsChanged() {
        initIfIdsReady();
    }

    /**
     * Reads the ids fresh on each call. Example: a callback that comes with a device id but an
     * empty install id returns here untouched, and setup waits for a later callback.
     */
    private static void initIfIdsReady() {
        final String deviceId = TeaAgent.getServerDeviceId();
        final String installId = TeaAgent.getInstallId();
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(installId)) {
            // `compareAndSet` lets only one racing caller pass; any later call with both ids
            // present skips everything below.
            if (initialized.compareAndSet(false, true)) {
                if(CrashService.getInstance().getConfig().isDebug()) {
                    Log.v("CrashService", String.format("did = %s, iid = %s", deviceId, installId));
                }

                // Both monitors start on the main looper, after the sdk-then-app order below. The
                // device listener at the end is called on the current thread, so it may run before
                // either monitor is initialized.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initSdkMonitor(deviceId);
                        initAppMonitor(deviceId);
                    }
                });

                // The device listener is optional; without one, only the monitors are set up.
                if (CrashService.getInstance().getConfig().getDeviceConfigListener() != null) {
                    CrashService.getInstance().getConfig().getDeviceConfigListener().onUpdate(deviceId, installId);
                }
            }
        }
    }

    /**
     * The reflected signature must match exactly: Context, four Strings, long, two ints and Map.
     * Any mismatch throws `NoSuchMethodException`, which is caught below and handled like any
     * other failure. If the config or context is null, nothing is invoked and the default-graphic
     * fallback is not applied.
     */
    private static void initAppMonitor(String did) {
        if (!CrashService.getInstance().getConfig().isDisableInternalAppMonitorInit()) {
            try {
                // Looked up by reflection since the app monitor module is optional
                final String cls_str = "com.bytedance.ttgame.module.crash.AppMonitorInitHelper";
                final Class<?> cls = Class.forName(cls_str);
                Method method = cls.getDeclaredMethod("init", Context.class, String.class,
                        String.class, String.class,
                        String.class, long.class,
                        int.class, int.class,
                        Map.class);
                method.setAccessible(true);
                CrashInitConfig config = CrashService.getInstance().getConfig();
                Context ctx = CrashService.getInstance().getApplication().getApplicationContext();
                if (config != null && ctx != null) {
                    long user_id = 0;
                    try {
                        user_id = Long.parseLong(config.getUserId());
                    } catch (Throwable t) {
                        // a non-numeric user id falls back to 0
                    }
                    // Used when `getAid` is not an integer, for example null or "abc". Setup goes
                    // on after the error log instead of stopping.
                    int aid = 1782;
                    try {
                        aid = Integer.parseInt(config.getAid());
                    } catch (Throwable t) {
                        Log.e("CrashService", "you must set a right aid ,current is " + config.getAid());
                    }
                    // Arguments in order: context, device id, version name, channel, update
                    // version code as text, user id, aid, server region and a null map.
                    method.invoke(null, ctx, did,
                            ViewRenderSocket.getVersion(ctx), config.getChannel(),
                            String.valueOf(ViewRenderSocket.getUpdateVersionCode(ctx)), user_id,
                            aid, config.getServerRegion(),
                            null);
                }
            }  catch (Throwable t) {
                // `ClassNotFoundException` means the helper class is not on the classpath. Every
                // other failure, including one thrown inside the helper, is logged with its stack
                // trace.
                if (t instanceof ClassNotFoundException) {
                    Log.w("CrashService", "you didn't integrate app monitor");
                } else {
                    Log.w("CrashService", "init app monitor error ", t);
                }
                // Both the failure path and the disabled path below call `onAppConfigUpdate` after
                // the log.
                com.bytedance.crash.runtime.b_2.onAppConfigUpdate();
                Log.d("CrashService", "use default anr graphic");
            }
        } else {
            com.bytedance.crash.runtime.b_2.onAppConfigUpdate();
            Log.d("CrashService", "use default anr graphic");
        }
    }

    /**
     * Unlike the app monitor, this passes the aid as the raw config string without parsing it. It
     * takes no user id, and a failure triggers no fallback call.
     */
    private static void initSdkMonitor(String did) {
        if (!CrashService.getInstance().getConfig().isDisableInternalSdkMonitorInit()) {
            try {
                // Looked up by reflection since the sdk monitor module is optional
                final String cls_str = "com.bytedance.ttgame.module.crash.SdkMonitorInitHelper";
                Class<?> cls = Class.forName(cls_str);
                Method method = cls.getDeclaredMethod("init", Context.class, String.class,
                        String.class, String.class,
                        String.class, String.class,
                        int.class, Map.class);
                method.setAccessible(true);

                CrashInitConfig config = CrashService.getInstance().getConfig();
                Context ctx = CrashService.getInstance().getApplication().getApplicationContext();

                if (config != null && ctx != null) {
                    method.invoke(null, ctx, did,
                            ViewRenderSocket.getVersion(ctx), config.getChannel(),
                            String.valueOf(ViewRenderSocket.getUpdateVersionCode(ctx)), config.getAid(),
                            config.getServerRegion(),
                            null);
                }
            }  catch (Throwable t) {
                if (t instanceof ClassNotFoundException) {
                    Log.w("CrashService", "you didn't integrate sdk monitor");
                } else {
                    Log.w("CrashService", "init sdk monitor error ", t);
                }
            }
        }
    }

    private static UrlConfig getUrlConfig() {
        // True selects the va endpoints; anything else, sg.
        return CrashService.getInstance().isAmerica() ? vaUrlConfig : sgUrlConfig;
    }

    public static void init(Context ctx) {
        // The listener is registered before `TeaAgent.init` is called, so it is already in place
        // for any registration callback that follows.
        DeviceRegisterManager.addOnDeviceConfigUpdateListener(deviceRegisterListener);

        if (CrashService.getInstance().getConfig().getNetworkClient() != null) {
            final INetworkClient networkClient = CrashService.getInstance().getConfig().getNetworkClient();
            // Adapter from the host's `INetworkClient`; the extra argument of each call is
            // dropped.
            k.setDefault(new k() {
                @Override
                public String get(String url, Map<String, String> headers, k.a_2 extra) {
                    return networkClient.get(url, headers);
                }

                @Override
                public String post(String url, List<Pair<String, String>> pairList, Map<String, String> headers, k.a_2 extra) {
                    return networkClient.post(url, pairList, headers);
                }

                @Override
                public String post(String url, byte[] bytes, Map<String, String> headers, k.a_2 extra) {
                    return networkClient.post(url, bytes, headers);
                }
            });
        } else {
            // Used when the host app supplies no network client.
            k.setDefault(new OkHttpNetworkClient());
        }

        final TeaConfig config = TeaConfigBuilder.create(ctx, true, AnalyticsInitializer.getUrlConfig(),
                new AnalyticsInitializer.ParamsProvider(ctx))
                .setEncryptConfig(new AppLog.ILogEncryptConfig() {
                    @Override
                    public boolean getEncryptSwitch() {
                        return true;
                    }

                    @Override
                    public boolean getRecoverySwitch() {
                        return true;
                    }

                    @Override
                    public boolean getEventV3Switch() {
                        return true;
                    }
                })
                .setAnonymous(true)
                .setRetryCount(10)
                .setGaidTimeOut(8000)
                .build();
        AppLog.mLaunchFrom = 1;

        TeaAgent.init(config);
    }

    /**
     * Supplies app metadata to the analytics config, reading `CrashService` config live on each
     * call and falling back to `ViewRenderSocket` values or constants.
     */
    static class ParamsProvider implements com.ss.android.common.a_2 {

        private final Context context;

        public ParamsProvider(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return this.context;
        }

        @Override
        public String getStringAppName() {
            return ViewRenderSocket.getAppName(context);
        }

        @Override
        public String getAppName() {
            // A configured app name takes priority; an empty or null one falls through to the name
            // `ViewRenderSocket` derives from the context.
            String appName = CrashService.getInstance().getConfig().getAppName();
            if (!TextUtils.isEmpty(appName))
                return appName;
            return ViewRenderSocket.getAppName(context);
        }

        @Override
        public String getVersion() {
            return ViewRenderSocket.getVersion(context);
        }

        @Override
        public String getChannel() {
            // An empty or null channel becomes "GooglePlay" here, while `getTweakedChannel`
            // returns the configured value unchanged, even when empty.
            String channel = CrashService.getInstance().getConfig().getChannel();
            if (!TextUtils.isEmpty(channel))
                return channel;
            return "GooglePlay";
        }

        @Override
        public String getTweakedChannel() {
            return CrashService.getInstance().getConfig().getChannel();
        }

        @Override
        public int getVersionCode() {
            return ViewRenderSocket.getVersionCode(context);
        }

        @Override
        public int getUpdateVersionCode() {
            return ViewRenderSocket.getUpdateVersionCode(context);
        }

        @Override
        public int getManifestVersionCode() {
            // Returns the same value as `getVersionCode`.
            return ViewRenderSocket.getVersionCode(context);
        }

        @Override
        public String getManifestVersion() {
            return ViewRenderSocket.getManifestVersion(context);
        }

        @Override
        public String getDeviceId() {
            return "";
        }

        @Override
        public int getAid() {
            // Same fallback as `initAppMonitor` when the configured aid cannot be parsed, but this
            // log includes the exception text.
            int aid = 1782;
            try {
                aid = Integer.parseInt(CrashService.getInstance().getConfig().getAid());
            } catch (Throwable t) {
                Log.e("CrashService", "parse aid failed, " + t.toString());
            }
            return aid;
        }

        /**
         * The AB and feedback values are constant null or zero; none is read from configuration.
         */
        @Override
        public String getAbClient() {
            return null;
        }

        @Override
        public String getAbGroup() {
            return null;
        }

        @Override
        public String getAbFeature() {
            return null;
        }

        @Override
        public long getAbFlag() {
            return 0;
        }

        @Override
        public String getAbVersion() {
            return null;
        }

        @Override
        public String getFeedbackAppKey() {
            return null;
        }
    }
}
