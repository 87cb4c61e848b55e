package com.privotix.unityplugin.report;

/**
 * Takes the reports SDKCommonReport sends. When isBreakOldReport is true, SDKCommonReport leaves
 * them to it and skips its own TCP send.
 */
public interface ILogReporter {
    void report(String key, String value);

    boolean isBreakOldReport();
}
