/*
 * Loads a crash-reporting implementation chosen at runtime. init reads a class name from the app's
 * string resource named mlsdk_crash_sdk and checks that the class implements ICrashSDK. It then
 * creates the class through its no-argument constructor and forwards the five arguments to its
 * init. getCrashSDK returns null until that construction has succeeded.
 */
package com.privotix.unityplugin;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.Method;

public class CrashSDKManager {
    private static final String TAG = "CrashSDKManager";
    private static final String META_DATA_KEY = "mlsdk_crash_sdk";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CrashSDKManager instance;
    private ICrashSDK crashSDK;

    private CrashSDKManager() {}

    public static CrashSDKManager getInstance() {
        if (instance == null) {
            synchronized (CrashSDKManager.class) {
                if (instance == null) {
                    instance = new CrashSDKManager();
                }
            }
        }
        return instance;
    }

    public void init(
            Application application,
            String value1,
            boolean flag,
            String value2,
            String value3) {
        // crashSDK is assigned just before its own init call, so once construction succeeds later
        // calls only warn. A failure before that point leaves the field null, and the next call
        // tries again.
        if (crashSDK != null) {
            Log.w(TAG, "CrashSDK already initialized");
            return;
        }

        try {
            Class<?> resourcesClass = Class.forName("android.content.res.Resources");
            Method getIdentifierMethod = resourcesClass.getMethod("getIdentifier", String.class, String.class, String.class);
            Method getStringMethod = resourcesClass.getMethod("getString", int.class);
            
            int resourceId = (int) getIdentifierMethod.invoke(
                application.getResources(), 
                META_DATA_KEY, 
                "string", 
                application.getPackageName()
            );
            
            // getIdentifier returns 0 when the app package has no string resource with that name.
            if (resourceId == 0) {
                Log.e(TAG, "No CrashSDK class specified in string.xml");
                return;
            }
            
            String crashSdkClassName = (String) getStringMethod.invoke(application.getResources(), resourceId);
            if (crashSdkClassName == null || crashSdkClassName.isEmpty()) {
                Log.e(TAG, "No CrashSDK class specified in string.xml");
                return;
            }

            Class<?> sdkClass = Class.forName(crashSdkClassName);
            if (!ICrashSDK.class.isAssignableFrom(sdkClass)) {
                Log.e(TAG, "Specified class " + crashSdkClassName + " does not implement ICrashSDK");
                return;
            }

            crashSDK = (ICrashSDK) sdkClass.newInstance();
            crashSDK.init(application, value1, flag, value2, value3);
            Log.i(TAG, "Successfully initialized " + crashSDK.getName() + " SDK");
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize CrashSDK", e);
        }
    }

    public ICrashSDK getCrashSDK() {
        return crashSDK;
    }
}
