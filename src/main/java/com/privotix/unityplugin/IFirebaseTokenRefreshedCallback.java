package com.privotix.unityplugin;

/** Told by MyFirebaseMessagingService of each new FCM registration token. */
public interface IFirebaseTokenRefreshedCallback {
    void onNotify(String method, String token);
}
