package com.bytedance.react.framework.core;

public class BundleNotExistException extends BaseRNErrorException {
    public BundleNotExistException() {
        super(1001, "bundle is not exist");
    }
}
