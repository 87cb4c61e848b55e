/*
 * Error value holding a primary code and message plus an extra code, an extra message and
 * additional info. Only the primary code decides success, with 0 meaning success. The constructors
 * differ in which extras they set and in how unset strings default.
 */
package com.bytedance.ttgame.module.webview.api.common;

public class GSDKError {


    /**
     * 错误码
     */
    private int code;

    /**
     * 错误信息
     */
    private String message;

    /**
     * 三方等内部错误码
     */
    private int extraErrorCode;


    /**
     * Set through the constructors only; there is no setter, so an instance does not change after
     * it is built.
     */
    private String extraErrorMessage;


    private String additionalInfo;

    /**
     * Extras are ignored, so an error built with code 0 and a nonzero extraErrorCode still counts
     * as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }


    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getExtraErrorCode() {
        return extraErrorCode;
    }

    public String getExtraErrorMessage() {
        return extraErrorMessage;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }


    /**
     * Unset extra strings become "" rather than null, and extraErrorCode stays 0.
     */
    public GSDKError(int code, String message) {
        this.code = code;
        this.message = message;
        this.extraErrorMessage = "";
        this.additionalInfo = "";
    }

    public GSDKError(int code, String message, int extraErrorCode, String extraErrorMessage) {
        this(code, message);
        this.extraErrorCode = extraErrorCode;
        this.extraErrorMessage = extraErrorMessage;
    }

    /**
     * Does not chain to the two-argument constructor, so null arguments stay null here and
     * toString prints them as "null".
     */
    public GSDKError(int code, String message, int extraErrorCode, String extraErrorMessage, String additionalInfo) {
        this.code = code;
        this.message = message;
        this.extraErrorCode = extraErrorCode;
        this.extraErrorMessage = extraErrorMessage;
        this.additionalInfo = additionalInfo;
    }

    @Override
    public String toString() {
        // For example, new GSDKError(-1, "fail") prints as GSDKError{errorCode=-1,
        // errorMessage='fail', extraError=0, extraMessage='', additionalInfo=''}.
        return "GSDKError{" +
                "errorCode=" + code +
                ", errorMessage='" + message + '\'' +
                ", extraError=" + extraErrorCode +
                ", extraMessage='" + extraErrorMessage + '\'' +
                ", additionalInfo='" + additionalInfo + '\'' +
                '}';
    }
}
