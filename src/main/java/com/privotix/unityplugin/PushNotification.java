package com.privotix.unityplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Local push notifications: schedules the pushes the game asks for (an alarm that reaches
 * PushNotifacationJobReceiver when the push is due), cancels them, builds the click intent of a
 * posted notification, and keeps what the launch came from for the game to read.
 */
public class PushNotification {
    private static final String TAG = "PushNotification";
    private static final String PREFS = "__PushNotification__";
    private static final String SCHEDULED = "scheduled";
    private static final String DEFAULT_CHANNEL = "default";
    private static final String CLICK_REQUEST_CODE = "click_request_code";

    private static PushNotification sInstance;
    private static int sNotificationId = 0;
    private static HashMap<String, String> sClickExtras = new HashMap<>();

    private Context mContext;
    private String mLaunchNotification = "";
    private String mLaunchExtras = "";

    public static synchronized PushNotification getInstance() {
        if (sInstance == null) {
            sInstance = new PushNotification();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        mContext = activity.getApplicationContext();
        getChannelId(mContext);
    }

    /**
     * Schedules one push. Keys: name (it identifies the push), title, body, delay (seconds from
     * now), and the optional style fields that the receiver passes on.
     */
    public void createPushNotifacation(HashMap<String, String> data) {
        String name = data.get("name");
        if (mContext == null || name == null) {
            Log.e(TAG, "createPushNotifacation, not initialised or no name");
            return;
        }
        long delaySeconds = 0;
        try {
            delaySeconds = Long.parseLong(data.containsKey("delay") ? data.get("delay").trim() : "0");
        } catch (NumberFormatException e) {
            Log.w(TAG, "createPushNotifacation, bad delay: " + data.get("delay"));
        }
        Intent intent = pushIntent(name);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        PendingIntent pending = PendingIntent.getBroadcast(mContext, name.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000, pending);
        Set<String> names = scheduled();
        names.add(name);
        prefs().edit().putStringSet(SCHEDULED, names).apply();
        Log.d(TAG, "createPushNotifacation, name: " + name + ", delay: " + delaySeconds + "s");
    }

    public void removePushNotifacation(String name) {
        if (mContext == null || name == null) {
            return;
        }
        PendingIntent pending = PendingIntent.getBroadcast(mContext, name.hashCode(), pushIntent(name),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null) {
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            pending.cancel();
        }
        Set<String> names = scheduled();
        names.remove(name);
        prefs().edit().putStringSet(SCHEDULED, names).apply();
    }

    public void removeAllNotifacation() {
        if (mContext == null) {
            return;
        }
        for (String name : scheduled()) {
            removePushNotifacation(name);
        }
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void setLaunchNotification(String name) {
        mLaunchNotification = name == null ? "" : name;
    }

    public String getLaunchNotification() {
        return mLaunchNotification;
    }

    public void setLaunchExtras(String extras) {
        mLaunchExtras = extras == null ? "" : extras;
    }

    public String getLaunchExtras() {
        return mLaunchExtras;
    }

    private Intent pushIntent(String name) {
        // The action tells the alarms of different pushes apart; cancelling needs an equal intent.
        return new Intent(mContext, PushNotifacationJobReceiver.class).setAction("push_" + name);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private Set<String> scheduled() {
        return new HashSet<>(prefs().getStringSet(SCHEDULED, new HashSet<String>()));
    }

    /** The extras that the next notification's click carries to the launcher. */
    public static void setHandleNotificationPendingIntentExtras(HashMap<String, String> extras) {
        sClickExtras = extras == null ? new HashMap<String, String>() : new HashMap<>(extras);
    }

    /** A broadcast to NotificationClickReceiver that brings the launcher up with the push's data. */
    public static PendingIntent getHandleNotificationPendingIntent(Context context, String name) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : sClickExtras.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        if (!bundle.containsKey("name")) {
            bundle.putString("name", name);
        }
        Intent intent = new Intent(context, NotificationClickReceiver.class)
                .setAction("notification_clicked")
                .putExtra(NotificationClickReceiver.BUNDLE, bundle);
        return PendingIntent.getBroadcast(context, nextClickRequestCode(context), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** A request code kept across process restarts, so a posted notification keeps its own click data. */
    private static synchronized int nextClickRequestCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int code = prefs.getInt(CLICK_REQUEST_CODE, 0) + 1;
        prefs.edit().putInt(CLICK_REQUEST_CODE, code).apply();
        return code;
    }

    public static synchronized int incNotifacationId() {
        return ++sNotificationId;
    }

    /** The app's notification channel (string notification_channelid), created if needed. */
    public static String getChannelId(Context context) {
        String channelId = DEFAULT_CHANNEL;
        int id = context.getResources().getIdentifier("notification_channelid", "string", context.getPackageName());
        if (id != 0) {
            channelId = context.getString(id);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(channelId) == null) {
                CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(
                        new NotificationChannel(channelId, label, NotificationManager.IMPORTANCE_HIGH));
            }
        }
        return channelId;
    }

    /** Reports what happened to a push (received, shown, clicked: the flags say which). */
    public static class PushReporter {
        public static void report(Context context, String name, String flags, String testId,
                                  String count, String endTime, String label) {
            String record = name + flags + testId + "|" + count + "|" + endTime + "|" + label;
            Log.d(TAG, "PushReporter, " + record);
            SDKReportClientBridge.SendLog("push|" + record, new SDKReportClientBridge.LogExtraInfo());
        }
    }
}
