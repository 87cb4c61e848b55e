// Stand-in for the game RTC engine's logging utility (not served by any registry): only the log
// level that the engine's logger callback carries.
package com.ss.bytertc.engine.utils;

public class LogUtil {
    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }
}
