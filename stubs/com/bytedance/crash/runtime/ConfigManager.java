// Stand-in for the maker's crash SDK (Npth, not served): the upload URLs and debug switch.
package com.bytedance.crash.runtime;

public class ConfigManager {
    private volatile String javaCrashUploadUrl;
    private volatile String launchCrashUrl;
    private volatile String nativeCrashUrl;
    private volatile boolean debugMode;

    public void setJavaCrashUploadUrl(String url) { javaCrashUploadUrl = url; }
    public void setLaunchCrashUrl(String url) { launchCrashUrl = url; }
    public void setNativeCrashUrl(String url) { nativeCrashUrl = url; }
    public void setDebugMode(boolean debug) { debugMode = debug; }
    public String getJavaCrashUploadUrl() { return javaCrashUploadUrl; }
}
