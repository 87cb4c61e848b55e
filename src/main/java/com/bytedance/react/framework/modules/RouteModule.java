package com.bytedance.react.framework.modules;

import com.bytedance.react.framework.core.BRNBundleManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Opens another page (an RN page or rnweb url) from JS.
 */
public class RouteModule extends ReactContextBaseJavaModule {
    public RouteModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RouteModule";
    }

    @ReactMethod
    public void openUrl(String url, Promise promise) {
        promise.resolve(BRNBundleManager.startRNPage(getCurrentActivity(), url));
    }
}
