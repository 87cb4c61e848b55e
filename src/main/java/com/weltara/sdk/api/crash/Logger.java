package com.weltara.sdk.api.crash;

/**
 * A log sink that LogService forwards to once one is set (Alog is the one the crash stack sets).
 */
public interface Logger {
    void I(String tag, String message);

    void W(String tag, String message);

    void E(String tag, String message);
}
