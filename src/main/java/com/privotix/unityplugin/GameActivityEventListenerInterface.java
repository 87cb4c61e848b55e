/*
 * Lifecycle callbacks that a component implements to receive Activity events, with the activity
 * passed in. GameActivityEventListenerHelper forwards activity result, permission result, splash
 * finished, stop and start to it.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface GameActivityEventListenerInterface {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    void onSplashPlayFinished(Activity activity);
    void onStop(Activity activity);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onNewIntent(Activity activity, Intent intent);
    void onRestart(Activity activity);
    void onDestroy(Activity activity);
    void onCreate(Activity activity, Bundle savedInstanceState);
}
