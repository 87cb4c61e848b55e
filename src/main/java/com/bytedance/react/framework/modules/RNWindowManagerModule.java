package com.bytedance.react.framework.modules;

import com.bytedance.react.framework.core.BRNWindowManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Closes, shows or hides RN windows by their id from JS; an empty id means the newest window.
 */
public class RNWindowManagerModule extends ReactContextBaseJavaModule {
    public RNWindowManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNWindowManagerModule";
    }

    private static BRNWindowManager.IOperationWindowListener answer(final Promise promise) {
        return new BRNWindowManager.IOperationWindowListener() {
            @Override
            public void onOperationResult(boolean success) {
                promise.resolve(success);
            }
        };
    }

    @ReactMethod
    public void closeWindow(String windowId, Promise promise) {
        BRNWindowManager.closeWindow(getCurrentActivity(), windowId, answer(promise));
    }

    @ReactMethod
    public void showWindow(String windowId, Promise promise) {
        BRNWindowManager.show(getCurrentActivity(), windowId, answer(promise));
    }

    @ReactMethod
    public void hideWindow(String windowId, Promise promise) {
        BRNWindowManager.hide(getCurrentActivity(), windowId, answer(promise));
    }

    @ReactMethod
    public void sendEventToWindow(String event, String params, String windowId) {
        BRNWindowManager.sendEventToRN(event, params, windowId);
    }
}
