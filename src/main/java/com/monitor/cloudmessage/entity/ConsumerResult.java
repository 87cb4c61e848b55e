/*
 * Outcome of consuming a message; instances come only from the static build factory, since the
 * constructor is private.
 */
package com.monitor.cloudmessage.entity;

import java.util.HashMap;

public class ConsumerResult {

    /**
     * Returns false whatever was passed to build.
     */
    public boolean isSuccess() {
        return false;
    }

    public String getErrMsg() {
        return "";
    }

    public HashMap<String, String> getSpecificParams() {
        return null;
    }

    private ConsumerResult(boolean isSuccess, String errMsg, HashMap<String, String> specificParams) {

    }

    public static ConsumerResult build(boolean isSuccess, String errMsg, HashMap<String, String> specificParams) {
        return new ConsumerResult(isSuccess, errMsg, specificParams);
    }
}
