/*
 * Receives Firebase Cloud Messaging events and fans them out to static listener lists: token
 * refreshes go to token listeners, and every received message goes to message listeners. Before
 * that, a data payload is stamped with the local receive date and epoch seconds and reported
 * through SDKReportManager. If the payload has a title, its image URLs are downloaded and the
 * local notification is built only in the download callback. ShowLocalHighNotification posts only
 * while the app is in the background on API 26 and above, and leaves styling to
 * NotificationStyleHelper.
 */
package com.privotix.unityplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.privotix.unityplugin.utils.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "MyFirebaseMessagingService";

    /**
     * Static, so listeners registered once reach every service instance; copy-on-write lists let
     * the notify loops iterate a snapshot while other threads add or remove listeners.
     */
    private static List<IFirebaseTokenRefreshedCallback> mTokenRefreshedCallbackList = new CopyOnWriteArrayList<IFirebaseTokenRefreshedCallback>();
    private static List<IFirebaseMessageReceivedCallback> mFirebaseMessageReceivedCallbackList = new CopyOnWriteArrayList<IFirebaseMessageReceivedCallback>();

    /**
     * Synchronized so the contains check and the add act as one step and two threads cannot store
     * the same callback twice; null is ignored.
     */
    public static synchronized void addTokenListener(IFirebaseTokenRefreshedCallback callback)
    {
        if (callback == null)
        {
            return;
        }

        if (!mTokenRefreshedCallbackList.contains(callback))
        {
            mTokenRefreshedCallbackList.add(callback);
        }
    }

    /**
     * Removing a callback that is not registered does nothing; the list's own remove is
     * thread-safe, so no lock is taken here.
     */
    public static void removeTokenListener(IFirebaseTokenRefreshedCallback callback)
    {
        if (callback == null)
        {
            return;
        }

        if (mTokenRefreshedCallbackList.contains(callback))
        {
            mTokenRefreshedCallbackList.remove(callback);
        }
    }

    /**
     * Same rules as addTokenListener: null is ignored and a callback is stored at most once.
     */
    public static synchronized void addMessageListener(IFirebaseMessageReceivedCallback callback)
    {
        if (callback == null)
        {
            return;
        }

        if (!mFirebaseMessageReceivedCallbackList.contains(callback))
        {
            mFirebaseMessageReceivedCallbackList.add(callback);
        }
    }

    public static void removeMessageListener(IFirebaseMessageReceivedCallback callback)
    {
        if (callback == null)
        {
            return;
        }

        if (mFirebaseMessageReceivedCallbackList.contains(callback))
        {
            mFirebaseMessageReceivedCallbackList.remove(callback);
        }
    }

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token has been compromised. Note that this is called when the FCM registration token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String s)
    {
        // The "onNewToken" label is passed with the token so listeners can tell where it came
        // from; no try block surrounds this, so a throwing listener stops the loop and the
        // exception leaves onNewToken.
        onTokenRefreshedNotify("onNewToken", s);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onMessageReceived, messageType: " + remoteMessage.getMessageType()
                    + ", messageId: " + remoteMessage.getMessageId()
                    + ", sentTime: " + remoteMessage.getSentTime()
                    + ", from: " + remoteMessage.getFrom()
                    + ", to: " + remoteMessage.getTo()
                    + ", ttl: " + remoteMessage.getTtl());
        }

        try
        {
            // handle data(map)
            Map<String, String> datas = remoteMessage.getData();
            if (datas != null)
            {
                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "onMessageReceived, datas: " + datas);
                }
                try {
                    if (datas != null) {
                        // 接收时间戳，单位秒
                        long receiveTs = System.currentTimeMillis() / 1000;
                        // The date string uses the device's default time zone.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String currentYmd = dateFormat.format(new Date());
                        // The two extra keys are written into the map returned by getData; if it
                        // cannot be changed, the catch below skips the report and the message is
                        // still handled.
                        datas.put("payload_logymd", currentYmd);
                        datas.put("payload_receive_time", String.valueOf(receiveTs));
                        SDKReportManager.getInstance().reportFCMPush(this,datas);
                    }
                } catch (Throwable e) {
                    // 忽略埋点异常
                }
                // Only payloads with a title lead to a local notification; images are saved under
                // external files /notification/, where NotificationStyleHelper later finds each
                // file by the last path segment of its URL.
                if (datas.containsKey("title")) { // download images, then show the notification
                    //find image
                    List<String>  urlList = new ArrayList<>();
                    if (datas.containsKey("image")) {
                        String smallIcon = datas.get("image");
                        urlList.add(smallIcon);
                    }
                    if (datas.containsKey("bigimage")) {
                        String bigIcon = datas.get("bigimage");
                        urlList.add(bigIcon);
                    }
                    // The list may be empty when the payload has neither image key; the 7000 value
                    // is passed to ImageDownloader unchanged.
                    ImageDownloader.downloadImages(urlList,getExternalFilesDir("")+"/notification/",7000,new ImageDownloader.DownloadCallback() {
                        @Override
                        public void OnFinish() {
                            // Runs from the download callback, so the notification can appear
                            // after onMessageReceived has returned; datas is the same map,
                            // including the stamped fields.
                            ShowLocalHighNotification(datas);
                        }
                    });
                }

                if (Utile.isDebug())
                {
                    Utile.LogDebug(TAG, "onMessageReceived, datas: " + datas);
                }
            }

            // handle body
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // Fields of a notification payload are only logged; nothing here displays them.
            if (notification != null && Utile.isDebug())
            {
                String logContent = "";

                String title = notification.getTitle();
                logContent += ", title: " + title;

                String body = notification.getBody();
                logContent += ", body: " + body;

                String icon = notification.getIcon();
                logContent += ", icon: " + icon;

                String sound = notification.getSound();
                logContent += ", sound: " + sound;

                String tag = notification.getTag();
                logContent += ", tag: " + tag;

                String color = notification.getColor();
                logContent += ", color: " + color;

                String clickAction = notification.getClickAction();
                logContent += ", clickAction: " + clickAction;

                String link = String.valueOf(notification.getLink());
                logContent += ", link: " + link;

                Utile.LogDebug(TAG, "onMessageReceived, notification" + logContent);
            }

            // Every message reaches the listeners, with or without data, but only if no exception
            // was thrown earlier in this try block; a throwing listener stops the ones after it.
            onMessageReceivedNotify(remoteMessage);
        }
        catch (final Throwable e)
        {
            e.printStackTrace();

            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "onMessageReceived, Throwable: " + e.toString());
            }
        }
    }
    /**
     * Posts a notification built from data keys title, body and channel_id, using whatever images
     * were downloaded.
     */
    public void ShowLocalHighNotification(Map<String, String> datas) {
        try {
            boolean isAppInForeground = Utile.isAppInForeground(this, this.getPackageName());
            // While the app is in the foreground no notification is posted at all.
            if (isAppInForeground)
            { // No local notification sent
                // Nothing will appear in the device status bar
                return;
            }

            int nV = Build.VERSION.SDK_INT;
            // On API levels below 26 nothing is posted.
            if (nV >= 26) {
                // All three keys must be present; if any is missing the map is logged in debug
                // mode and nothing is shown.
                if (!datas.containsKey("title") || !datas.containsKey("body") || !datas.containsKey("channel_id")) {
                    if (Utile.isDebug())
                    {
                        Utile.LogError(TAG, "ShowLocalNotification, error : " + datas);
                    }
                    return;
                }

                String title = datas.get("title");
                String body = datas.get("body");
                String channel_id = datas.get("channel_id");
                // Resolves the drawable named "not" at run time; getIdentifier returns 0 when no
                // such resource exists.
                int notificationIcon = getResources().getIdentifier("not", "drawable", this.getPackageName());

                // The channel id is passed as the second argument of the click intent.
                PendingIntent contentIntent=PushNotification.getHandleNotificationPendingIntent(this, channel_id);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), channel_id);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilder.setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setTicker(title)
                        .setChannelId(channel_id)
                        .setSmallIcon(notificationIcon)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(Notification.PRIORITY_HIGH);

                // A null result, from an unknown style, style 2 without a big image, or an error
                // in the helper, means nothing is posted; this path has no fallback.
                Notification notification = GetCustomNotification(datas,mBuilder);
                if (notification != null) {
                    notificationManager.notify(PushNotification.incNotifacationId(), notification);
                }
            }
        } catch (final Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "ShowLocalNotification, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Returns whatever the helper builds from datas and the prepared builder, which may be null.
     */
    public Notification GetCustomNotification(Map<String, String> datas, NotificationCompat.Builder builder)
    {
        return NotificationStyleHelper.buildStyledNotification(this, datas, builder);
    }

    /**
     * Debug logging only; deleted messages are not recovered.
     */
    @Override
    public void onDeletedMessages()
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onDeletedMessages");
        }
    }

    /**
     * Debug logging only.
     */
    @Override
    public void onMessageSent(String msgId)
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onMessageSent, msgId: " + msgId);
        }
    }

    /**
     * Debug logging only; the exception is not rethrown.
     */
    @Override
    public void onSendError(String msgId, Exception e)
    {
        if (Utile.isDebug())
        {
            Utile.LogDebug(TAG, "onSendError, msgId: " + msgId + ", exception: " + e.toString());
        }
    }

    private void onTokenRefreshedNotify(String method, String token)
    {
        // Iterates over a snapshot of the shared list. A null entry is skipped, though the add methods
        // never store one.
        for (IFirebaseTokenRefreshedCallback callback : mTokenRefreshedCallbackList)
        {
            if (callback != null)
            {
                callback.onNotify(method, token);
            }
        }
    }

    /**
     * Runs inside onMessageReceived's try block, so a listener's exception is logged there and
     * later listeners are skipped.
     */
    private void onMessageReceivedNotify(RemoteMessage remoteMessage)
    {
        for (IFirebaseMessageReceivedCallback callback : mFirebaseMessageReceivedCallbackList)
        {
            if (callback != null)
            {
                callback.onNotify(remoteMessage);
            }
        }
    }
}
