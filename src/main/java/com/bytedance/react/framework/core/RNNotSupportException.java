package com.bytedance.react.framework.core;

public class RNNotSupportException extends BaseRNErrorException {
    public RNNotSupportException() {
        super(1003, "not support RN");
    }
}
