package com.bytedance.ttgame.module.crash;

import com.bytedance.crash.upload.CrashUploadHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings for CrashService.init, made with the Builder. Callers name the debug flag both isDebug
 * and getDebug, and the device-config listener both deviceConfigReadyListener (Builder) and
 * getDeviceConfigListener; each pair reads one field.
 */
public class CrashInitConfig {
    private String aid;
    private String channel;
    private String gameActivityName;
    private int serverRegion;
    private boolean debug;
    private String userId;
    private String appName;
    private boolean gameProcess;
    private OnDeviceConfigReadyListener deviceConfigListener;
    private CrashUploadHandler crashUploadHandler;
    private OnNetworkClientListener networkClientListener;
    private INetworkClient networkClient;
    private boolean enableNewAnrMonitor;
    private boolean enableAnrCheck;
    private Map<String, Object> params = new HashMap<>();

    private CrashInitConfig() {
    }

    public String getAid() { return aid; }
    public String getChannel() { return channel; }
    public String getGameActivityName() { return gameActivityName; }
    public int getServerRegion() { return serverRegion; }
    public boolean isDebug() { return debug; }
    public boolean getDebug() { return debug; }
    public String getUserId() { return userId; }
    public String getAppName() { return appName; }
    public boolean isGameProcess() { return gameProcess; }
    public OnDeviceConfigReadyListener getDeviceConfigListener() { return deviceConfigListener; }
    public CrashUploadHandler getCrashUploadHandler() { return crashUploadHandler; }
    public OnNetworkClientListener getNetworkClientListener() { return networkClientListener; }
    /** No caller sets one, so the crash module's own OkHttp client is used. */
    public INetworkClient getNetworkClient() { return networkClient; }
    public boolean isEnableNewAnrMonitor() { return enableNewAnrMonitor; }
    public boolean isEnableAnrCheck() { return enableAnrCheck; }
    public Map<String, Object> getParams() { return params; }
    /** No caller sets these; they keep their defaults. */
    public boolean isEmulator() { return false; }
    public String getEmulatorType() { return ""; }
    public boolean isAllowSubProcessSubmit() { return false; }
    public boolean isDisableInternalAppMonitorInit() { return false; }
    public boolean isDisableInternalSdkMonitorInit() { return false; }

    public static class Builder {
        private final CrashInitConfig config = new CrashInitConfig();

        public Builder aid(String aid) { config.aid = aid; return this; }
        public Builder channel(String channel) { config.channel = channel; return this; }
        public Builder gameActivityName(String name) { config.gameActivityName = name; return this; }
        public Builder serverRegion(int serverRegion) { config.serverRegion = serverRegion; return this; }
        public Builder debug(boolean debug) { config.debug = debug; return this; }
        public Builder userId(String userId) { config.userId = userId; return this; }
        public Builder appName(String appName) { config.appName = appName; return this; }
        public Builder isGameProcess(boolean gameProcess) { config.gameProcess = gameProcess; return this; }
        public Builder deviceConfigReadyListener(OnDeviceConfigReadyListener listener) { config.deviceConfigListener = listener; return this; }
        public Builder crashUploadHandler(CrashUploadHandler handler) { config.crashUploadHandler = handler; return this; }
        public Builder networkClientListener(OnNetworkClientListener listener) { config.networkClientListener = listener; return this; }
        public Builder enableNewAnrMonitor(boolean enable) { config.enableNewAnrMonitor = enable; return this; }
        public Builder enableAnrCheck(boolean enable) { config.enableAnrCheck = enable; return this; }
        public Builder params(Map<String, Object> params) { config.params = params; return this; }

        public CrashInitConfig build() {
            return config;
        }
    }
}
