package com.bytedance.ttgame.gamelive.framework.depend;

/**
 * App parameters handed to the web monitor. The getters without a default are the ones every
 * provider answers; the others are optional and may return null.
 */
public interface MonitorConfig {

    String getEnvironment();

    String getAppId();

    boolean isOverseas();

    String getDeviceId();

    String getInstallId();

    String getChannel();

    String getVersionCode();

    String getUpdateVersionCode();

    String getRegion();

    String getLanguage();

    default String getAppKey() {
        return getAppId();
    }

    default String getAid() {
        return getAppId();
    }

    default String getVersionName() {
        return getVersionCode();
    }

    default String getUserId() {
        return null;
    }
}
