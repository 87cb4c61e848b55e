package com.bytedance.react.framework.modules;

import com.bytedance.react.framework.core.BRNLoaderManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Loads another module's bundle into the running instance (a split bundle on demand).
 */
public class LoadScriptModule extends ReactContextBaseJavaModule {
    public LoadScriptModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LoadScriptModule";
    }

    @ReactMethod
    public void loadScript(String module, String fileName, Promise promise) {
        promise.resolve(BRNLoaderManager.loadScript(getReactApplicationContext(), module, fileName));
    }
}
