package com.bytedance.react.framework.core;

/**
 * An RN open or load failure with the code that the host reports.
 */
public class BaseRNErrorException extends Exception {
    private final int code;

    public BaseRNErrorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
