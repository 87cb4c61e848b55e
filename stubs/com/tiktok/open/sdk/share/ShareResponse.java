// Stand-in for the TikTok OpenSDK's share result (see ShareApi).
package com.tiktok.open.sdk.share;

public class ShareResponse {
    private final String state;
    private final int errorCode;
    private final int subErrorCode;
    private final String errorMsg;

    ShareResponse(String state, int errorCode, int subErrorCode, String errorMsg) {
        this.state = state;
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public String getState() {
        return state;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
