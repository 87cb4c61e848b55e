package com.bytedance.react.framework.core;

public class BundleLoadFailException extends BaseRNErrorException {
    public BundleLoadFailException() {
        super(2001, "load bundle failed");
    }
}
