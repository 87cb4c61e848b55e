package com.bytedance.ttgame.module.rn.modules;

import com.bytedance.ttgame.module.rn.utils.RNDebugUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * The RN debug switch for JS (debuggable builds only).
 */
public class RNDebugModule extends ReactContextBaseJavaModule {
    public RNDebugModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNDebugModule";
    }

    @ReactMethod
    public void getRNDebug(Promise promise) {
        promise.resolve(RNDebugUtil.getRNDebug(getReactApplicationContext()));
    }

    @ReactMethod
    public void setRNDebug(boolean debug) {
        if (RNDebugUtil.isApkDebugable(getReactApplicationContext())) {
            RNDebugUtil.setRNDebug(getReactApplicationContext(), debug);
        }
    }
}
