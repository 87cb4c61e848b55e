package com.bytedance.react.framework.modules;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Asks the user for Android permissions from JS through the page's activity; resolves with
 * {permission: granted}.
 */
public class PermissionsFragmentModule extends ReactContextBaseJavaModule {
    private static final int REQUEST_CODE = 10093;

    public PermissionsFragmentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PermissionsFragmentModule";
    }

    @ReactMethod
    public void requestPermissions(ReadableArray permissions, final Promise promise) {
        Activity activity = getCurrentActivity();
        if (!(activity instanceof PermissionAwareActivity)) {
            promise.reject("no_activity", "no page to ask from");
            return;
        }
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.getString(i);
        }
        ((PermissionAwareActivity) activity).requestPermissions(names, REQUEST_CODE, new PermissionListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
                if (requestCode != REQUEST_CODE) {
                    return false;
                }
                WritableMap map = Arguments.createMap();
                for (int i = 0; i < asked.length; i++) {
                    map.putBoolean(asked[i], results[i] == PackageManager.PERMISSION_GRANTED);
                }
                promise.resolve(map);
                return true;
            }
        });
    }
}
