/*
 * Handles notification broadcasts that carry an action, an int extra under TYPE and a Bundle under
 * BUNDLE. For "notification_clicked" it starts the app's launcher activity with the notification
 * data attached and, on Android Q and above, sends a close-system-dialogs broadcast;
 * "notification_cancelled" is only logged.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class NotificationClickReceiver extends BroadcastReceiver {
    public static final String TAG = "NotificationClickReceiver";
    public static final String TYPE = "type";
    /**
     * Key "NotificationClickReceiver-bundle", used both to read the incoming data and to attach it
     * to the launch intent.
     */
    public static final String BUNDLE = TAG + "-bundle";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action == null) {
            // Mapping a null action to "" keeps the equals calls below from throwing.
            action = "";
        }

        // Defaults to -1 when absent and is used only for logging.
        int type = intent.getIntExtra(TYPE, -1);

        Bundle data = intent.getBundleExtra(BUNDLE);
        String name = "";
        String endTime = "";
        String testId = "";
        String usrLabel= "";
        // Each of the four fields falls back to "" so logging and the fallback bundle below never
        // hold null.
        if (data != null) {
            name = data.getString("name");
            if (name == null) {
                name = "";
            }
            endTime= data.getString("end_time");
            if (endTime == null) {
                endTime= "";
            }
            testId= data.getString("test_id");
            if (testId == null) {
                testId= "";
            }
            usrLabel= data.getString("usr_label");
            if (usrLabel == null) {
                usrLabel= "";
            }
        }

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onReceive, action: " + action + ", type: " + type + ", name: " + name+", test_id:"+testId+", end_time:"+endTime+", usr_label:"+usrLabel);
        }

        if (action.equals("notification_clicked")) {

            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onReceive, notification_clicked");
            }

            try {
                Context appContext = context.getApplicationContext();
                String pkgName = appContext.getPackageName();
                // Finds the launcher activity through the package manager; without a launch intent
                // this throws, the catch below logs it and no activity starts.
                String className = appContext.getPackageManager().getLaunchIntentForPackage(pkgName).getComponent().getClassName();

                Intent newIntent = new Intent(Intent.ACTION_MAIN);
                newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is required when starting an activity from a non-activity context such
                // as a receiver.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName(pkgName, className);
                newIntent.setComponent(cn);

                Bundle userData = new Bundle();
                if (data != null) { // 优先使用原始Bundle，保留所有字段
                    userData.putAll(data);
                    // Besides the nested bundle, each String value is also copied as a top-level
                    // extra, so the activity can read, say, "name" with getStringExtra; values of
                    // other types travel only inside the bundle.
                    for (String key : data.keySet()) {
                        // A try per key, so one unreadable value does not drop the others.
                        try {
                            Object value = data.get(key);
                            if (value instanceof String) {
                                newIntent.putExtra(key, (String) value);
                            }
                        } catch (Throwable t) {
                            if (Utile.isDebug()) {
                                Utile.LogError(TAG, "onReceive, putExtra Throwable: " + t.toString());
                            }
                        }
                    }
                } else { // 兜底逻辑，只传递原有4字段
                    // With no incoming bundle, the four values are all "".
                    userData.putString("name", name);
                    userData.putString("end_time", endTime);
                    userData.putString("test_id", testId);
                    userData.putString("usr_label", usrLabel);
                }
                newIntent.putExtra(BUNDLE, userData);

                context.startActivity(newIntent);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // 收起系统通知栏
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                }
            } catch (final Throwable e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "onReceive, notification_clicked, Throwable: " + e.toString());
                }
            }
        } else if (action.equals("notification_cancelled")) {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onReceive, notification_cancelled");
            }
        }
    }
}
