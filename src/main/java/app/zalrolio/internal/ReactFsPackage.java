/*
 * Registers RNFSManager as this package's only native module, so React Native exposes it to
 * JavaScript once the package is added to the host. No JavaScript modules or view managers are
 * contributed.
 */
package app.zalrolio.internal;

import com.bytedance.react.framework.reactnativefs.RNFSManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReactFsPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new list and a new RNFSManager are built on every call, each bound to the given
        // context.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNFSManager(reactContext));
        return modules;
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Arrays.asList over an empty array yields a fixed-size empty list.
        return Arrays.asList(new ViewManager[0]);
    }

}
