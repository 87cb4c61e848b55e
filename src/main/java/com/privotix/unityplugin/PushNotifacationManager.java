package com.privotix.unityplugin;

import java.util.HashMap;

/**
 * Static entry for scheduling a local push; PushNotification does the work.
 */
public class PushNotifacationManager {
    public static void AddPush(HashMap<String, String> data) {
        PushNotification.getInstance().createPushNotifacation(data);
    }
}
