// Stand-in for the maker's crash SDK (Npth, not served): told after each report is uploaded.
package com.bytedance.crash.upload;

import com.bytedance.crash.CrashType;

public abstract class CrashUploadHandler {
    private static volatile CrashUploadHandler sHandler;

    public static void set(CrashUploadHandler handler) {
        sHandler = handler;
    }

    public static CrashUploadHandler get() {
        return sHandler;
    }

    public abstract void afterUploadOne(CrashType crashType, CrashInfo crashInfo);

    /** What was uploaded: the URL and the server's answer. */
    public static class CrashInfo {
        public final String url;
        public final int responseCode;

        public CrashInfo(String url, int responseCode) {
            this.url = url;
            this.responseCode = responseCode;
        }

        @Override
        public String toString() {
            return "CrashInfo{url=" + url + ", responseCode=" + responseCode + "}";
        }
    }
}
