package com.bytedance.react.framework.modules;

import android.app.Activity;
import android.view.Window;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import g.ugg.internal.NotchDetector;

/**
 * Tells JS about the screen's notch: pushed as "notchScreenInfoChanged" when a page starts, and
 * asked with getNotchScreenInfo.
 */
public class NotchScreenModule extends ReactContextBaseJavaModule {
    public static final String EVENT = "notchScreenInfoChanged";

    public NotchScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NotchScreenModule";
    }

    public static NotchDetector.NotchScreenInfo getNotchScreenInfo(Activity activity, Window window) {
        return NotchDetector.detect(window != null ? window : activity == null ? null : activity.getWindow());
    }

    public static WritableMap convertNotchInfo(NotchDetector.NotchScreenInfo info) {
        WritableMap map = Arguments.createMap();
        map.putBoolean("hasNotch", info.hasNotch);
        map.putInt("safeInsetLeft", info.safeInsetLeft);
        map.putInt("safeInsetTop", info.safeInsetTop);
        map.putInt("safeInsetRight", info.safeInsetRight);
        map.putInt("safeInsetBottom", info.safeInsetBottom);
        return map;
    }

    public static void emitNotchScreenInfoChanged(ReactContext context, WritableMap info) {
        if (context != null && context.hasActiveReactInstance()) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT, info);
        }
    }

    @ReactMethod
    public void getNotchScreenInfo(Promise promise) {
        Activity activity = getCurrentActivity();
        promise.resolve(convertNotchInfo(getNotchScreenInfo(activity, null)));
    }
}
