/*
 * Connects the game's activity lifecycle to this plugin and supplies the login and device identity
 * strings. On activity creation it tries to build an event listener from a class name by
 * reflection and register it with GameActivityEventListenerHelper, then runs the first-frame
 * callback. Most other lifecycle hooks only log when AppInfo is in debug mode. getAuthKey and
 * buildDeviceId build strings from DeviceUtil, NativeLogin and AppInfo values, and
 * getMainActivityClass names the activity class to launch.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.privotix.unityplugin.device.DeviceUtil;

public class OverseaPlugin implements IGamePlugin
{
    private static final String TAG = "OverseaPlugin";

    @Override
    public void onActivityCreate(Activity activity, Runnable onFirstFrameRunnable, Runnable onCanLogOutRunnable) {
        Log.d(TAG, "onActivityCreate, activity: " + activity);

        // Any failure while loading, instantiating or casting the listener is caught as Throwable
        // and only logged, so activity creation continues without it.
        try {
            GameActivityEventListenerHelper.RegistListener(activity,
                (GameActivityEventListenerInterface)Class.forName("com.privotix.qksdk.QKSDKGameActivityEventListener").newInstance(),
                    GameActivityEventListenerHelper.CreateTargetListener(activity));
        } catch (Throwable e) {
            Log.d(TAG, "onActivityCreate, activity QKSDKGameActivityEventListener: " + e.toString());
        }

        // Runs on the calling thread after the registration attempt, whether or not that attempt
        // succeeded.
        onFirstFrameRunnable.run();
    }

    @Override
    public void onActivityDestroy() {
        if (AppInfo.isDebugMode()) {
            Log.d(TAG, "onActivityDestroy");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (AppInfo.isDebugMode()) {
            Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        }
    }

    @Override
    public String onDeepLinkUri(String uri) {
        if (AppInfo.isDebugMode()) {
            Log.d(TAG, "onDeepLinkUri, uri: " + uri);
        }

        // Returns null for every uri and does nothing else with it.
        return null;
    }

    @Override
    public void waitForInitAndLogin(Runnable nativeLoginInterface) {
        if (AppInfo.isDebugMode()) {
            Log.d(TAG, "waitForInitAndLogin");
        }
        // Runs the login callback at once on the calling thread, without waiting for anything.
        nativeLoginInterface.run();
    }

    @Override
    public String getAuthKey() {
        String ret = "";
        // When the channel is unavailable the result is the empty string, not null.
        if (!NativeLogin.isChannelAvailable()) {
            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "getAuthKey, channel not available, ret: " + ret);
            }
            return ret;
        }

        // Builds a query-string style key, for example
        // "gps_adid=A&android_id=B&device_unique_id=C" when the three DeviceUtil calls return A, B
        // and C.
        ret = "gps_adid=" + DeviceUtil.getAdvertisingID() + "&android_id=" + DeviceUtil.getAndroidID() +
                "&device_unique_id=" + DeviceUtil.getDeviceUniqueID();

        if (AppInfo.isDebugMode()) {
            Log.d(TAG, "getAuthKey, ret: " + ret);
        }

        return ret;
    }

    @Override
    public String buildDeviceId() {
        String uniqueId = NativeLogin.getDeviceUniqueIdentifier();
        String ret = "";
        // A null or empty identifier returns "" before the channel is read.
        if (uniqueId == null || uniqueId.isEmpty()) {
            if (AppInfo.isDebugMode()) {
                Log.d(TAG, "buildDeviceId, uniqueId empty, ret: " + ret);
            }
            return ret;
        }

        String channel = AppInfo.getChannel();

        // Checks run in order and the first match wins; for identifier X, a channel containing
        // "and_test" gives "and_test_X", one containing "and_taptap_test" gives "and_taptest_X",
        // and any other channel gives "and_X".
        if (channel.contains("and_test")) {
            ret = "and_test_" + uniqueId;
        } else if (channel.contains("and_taptap_test")) {
            ret = "and_taptest_" + uniqueId;
        } else  {
            ret = "and_" + uniqueId;
        }

        if (AppInfo.isDebugMode()) {
            Log.d(TAG, "buildDeviceId, channel: " + channel + ", ret: " + ret);
        }

        return ret;
    }

    @Override
    public Class<?> getMainActivityClass() {
        if (AppInfo.isDebugMode()) {
            Log.d(TAG, "getMainActivityClass, ret: " + MobaGameMainActivityWithExtractor.class.getSimpleName());
        }
        return MobaGameMainActivityWithExtractor.class;
    }

}
