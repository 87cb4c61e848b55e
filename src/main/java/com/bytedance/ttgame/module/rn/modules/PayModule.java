/*
 * This React Native module is exposed to JavaScript as PayModule. Its single bridge method, pay,
 * ignores its argument map and always rejects the promise with code "0" and message "no impl", so
 * callers must handle the rejection.
 */
package com.bytedance.ttgame.module.rn.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import javax.annotation.Nonnull;

public class PayModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "PayModule";

    public PayModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void pay(ReadableMap arg, Promise promise) {
        promise.reject("0","no impl");
    }
}
