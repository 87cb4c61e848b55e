/*
 * Contract for a game plugin that follows activity creation, results and destruction, runs
 * callbacks once init and login finish, and supplies an auth key, a device id and deep-link
 * handling.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;

public interface IGamePlugin {
    void onActivityCreate(Activity activity, Runnable on_init_callback, Runnable on_login_callback);
    void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity);
    void onActivityDestroy();
    Class<?> getMainActivityClass();
    void waitForInitAndLogin(Runnable on_login_callback);
    String getAuthKey();
    String buildDeviceId();
    String onDeepLinkUri(String uri);

}
