package com.bytedance.react.framework.core;

public interface BRNExceptionLisener {
    void onExcepton(Exception e);
}
