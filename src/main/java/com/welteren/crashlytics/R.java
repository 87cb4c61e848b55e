package com.welteren.crashlytics;

public final class R {
    private R() {
    }

    public static final class string {
        public static int mlsdk_crash_apm_appid = 0x7f0e0106;
        public static int mlsdk_crash_apm_cachefoldername = 0x7f0e0107;
        public static int mlsdk_crash_apm_token = 0x7f0e0108;
        public static int mlsdk_crash_sdk = 0x7f0e0109;
        private string() {
        }
    }
}
