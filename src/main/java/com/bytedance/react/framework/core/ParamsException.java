package com.bytedance.react.framework.core;

public class ParamsException extends BaseRNErrorException {
    public ParamsException(String message) {
        super(1004, message);
    }
}
