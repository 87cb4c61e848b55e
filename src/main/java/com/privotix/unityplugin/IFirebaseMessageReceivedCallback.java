package com.privotix.unityplugin;

import com.google.firebase.messaging.RemoteMessage;

/** Told by MyFirebaseMessagingService of each FCM message it receives. */
public interface IFirebaseMessageReceivedCallback {
    void onNotify(RemoteMessage remoteMessage);
}
