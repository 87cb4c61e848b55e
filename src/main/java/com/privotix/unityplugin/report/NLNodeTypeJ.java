package com.privotix.unityplugin.report;

/**
 * The timed steps of the native-login start, as client_report_init reports them.
 */
public enum NLNodeTypeJ {
    kNativeLogin_LoadNLSO,
    kNativeLogin_LoadSetArgs,
    kNativeLogin_Login_Start_NL,
}
