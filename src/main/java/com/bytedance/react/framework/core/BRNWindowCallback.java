package com.bytedance.react.framework.core;

/**
 * Result of opening an RN page: onSuccess gets the window id (or the web host), onFailed a code.
 */
public interface BRNWindowCallback {
    void onSuccess(String result);

    void onFailed(String code);
}
