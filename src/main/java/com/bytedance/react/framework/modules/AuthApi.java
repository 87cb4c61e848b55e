package com.bytedance.react.framework.modules;

import com.bytedance.react.framework.core.BRNManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * The player's login state and token, from the host.
 */
public class AuthApi extends ReactContextBaseJavaModule {
    public AuthApi(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AuthApi";
    }

    @ReactMethod
    public void isLogin(Promise promise) {
        promise.resolve(BRNManager.newInstance().isLogin());
    }

    @ReactMethod
    public void getAccessToken(Promise promise) {
        promise.resolve(BRNManager.newInstance().getAccessToken());
    }
}
