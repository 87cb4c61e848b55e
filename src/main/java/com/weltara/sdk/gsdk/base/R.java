package com.weltara.sdk.gsdk.base;

public final class R {
    private R() {
    }

    public static final class string {
        public static int module_gsdk_core = 2131624175;
        public static int module_gsdk_screenrecord = 2131624180;
        public static int module_gsdk_secure = 2131624181;
        public static int module_gsdk_voicemessage = 2131624182;

        private string() {
        }
    }
}
