package com.bytedance.react.framework.core;

import com.facebook.react.ReactInstanceManager;

public interface ReactInitialCallback {
    void onInitialized(ReactInstanceManager reactInstanceManager);

    void onfailed();
}
