/*
 * Shows a delayed pass-through push notification from the extras of an incoming intent, running on
 * the IntentService worker thread. It needs a non-empty title and body, reports the delivery, and
 * stops without showing anything while the app is in the foreground. Otherwise it hands the click
 * extras to PushNotification, builds the notification data, and either shows the notification at
 * once or first downloads its images and shows it from the download callback. Last, if the
 * "pushWriterSwitch" preference is "0", it appends the push name and a timestamp to a URL-encoded
 * history string in shared preferences.
 */
package com.privotix.unityplugin;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privotix.unityplugin.utils.ImageDownloader;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 透传的延迟推送，使用该 Service
public class PushNotifacationAlarmService extends IntentService {

    static final String TAG = "PushNotifacationAlarmService";

    public PushNotifacationAlarmService() {
        // The string is the name IntentService gives its worker thread.
        super("PushNotifacationAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            // Each early return drops the message silently: nothing is reported and nothing is
            // shown.
            if (null == intent) {
                return;
            }
            Context context = getApplicationContext();
            if (null == context) {
                return;
            }
            NotificationManager NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (null == NM) {
                return;
            }

            Bundle bundle = intent.getExtras();
            if (null == bundle) {
                return;
            }

            // A missing name falls back to "defaultName", so the report, both maps and the history
            // entry always have a name.
            String name = bundle.getString("name");
            if (null == name) {
                name = "defaultName";
            }
            String title;
            String detail;
            String pic_addr;
            String endTime;
            String testId;
            String userLabel;
            String style;
            String bigimage;
            String longbody;
            String channel_id;
            String sound;
            String linkurl;
            title = bundle.getString("title");
            // Title and body are required; if either is null or empty the message is dropped
            // before any report.
            if (null == title || title.isEmpty()) {
                return;
            }
            detail = bundle.getString("body");
            if (null == detail || detail.isEmpty()) {
                return;
            }
            // Optional fields default to "", so the isEmpty checks below can run on them without a
            // null check.
            pic_addr = bundle.getString("pic_addr", "");
            bundle.getString("pic_addr_local", "");
            endTime = bundle.getString("end_time", "");
            testId = bundle.getString("test_id", "");
            userLabel = bundle.getString("usr_label", "");
            style = bundle.getString("style", "");
            bigimage = bundle.getString("bigimage", "");
            longbody = bundle.getString("longbody", "");
            channel_id = bundle.getString("channel_id", "");
            sound = bundle.getString("sound", "");
            linkurl = bundle.getString("linkurl", "");

            boolean appInForeground = Utile.isAppInForeground(this, this.getPackageName());

            // The delivery is reported before the foreground check, so it is counted even when no
            // notification is shown.
            PushNotification.PushReporter.report(context.getApplicationContext(), name, "|0|1|0|0|0|", testId, "1", endTime, userLabel);

            // 应用在前台时不弹出通知
            if (appInForeground) {
                return;
            }

            // Six keys are always present, and optional keys are added only when non-empty;
            // pic_addr is stored under the key "image".
            HashMap<String, String> intentExtras = new HashMap<>();

            intentExtras.put("name", name);
            intentExtras.put("title", title);
            intentExtras.put("body", detail);
            intentExtras.put("end_time", endTime);
            intentExtras.put("test_id", testId);
            intentExtras.put("usr_label", userLabel);
            if (!style.isEmpty()) {
                intentExtras.put("style", style);
            }
            if (!pic_addr.isEmpty()) {
                intentExtras.put("image", pic_addr);
            }
            if (!bigimage.isEmpty()) {
                intentExtras.put("bigimage", bigimage);
            }
            if (!longbody.isEmpty()) {
                intentExtras.put("longbody", longbody);
            }
            if (!sound.isEmpty()) {
                intentExtras.put("sound", sound);
            }
            if (!channel_id.isEmpty()) {
                intentExtras.put("channel_id", channel_id);
            }
            if (!linkurl.isEmpty()) {
                intentExtras.put("linkurl", linkurl);
            }
            // The click extras go to PushNotification before the notification is built.
            PushNotification.setHandleNotificationPendingIntentExtras(intentExtras);
            final Map<String, String> notifData = new HashMap<>();
            notifData.put("title", title);
            notifData.put("body", detail);
            notifData.put("name", name);
            if (!style.isEmpty()) {
                notifData.put("style", style);
            }
            if (!pic_addr.isEmpty()) {
                notifData.put("image", pic_addr);
            }
            if (!bigimage.isEmpty()) {
                notifData.put("bigimage", bigimage);
            }
            if (!longbody.isEmpty()) {
                notifData.put("longbody", longbody);
            }
            if (!sound.isEmpty()) {
                notifData.put("sound", sound);
            }
            // channel_id is always set: an empty value falls back to
            // PushNotification.getChannelId(context).
            notifData.put("channel_id", channel_id.isEmpty() ? PushNotification.getChannelId(context) : channel_id);
            // The list holds zero, one or two URLs, in the order pic_addr then bigimage.
            List<String> picUrls = new ArrayList<>();
            if (!pic_addr.isEmpty()) {
                picUrls.add(pic_addr);
            }
            if (!bigimage.isEmpty()) {
                picUrls.add(bigimage);
            }
            if (picUrls.isEmpty()) {
                // With no images the notification is built at once on this worker thread.
                NotificationStyleHelper.buildStyledNotification(context, notifData);
            }
            else {
                // 先下载图片，完成后再弹出通知
                String path = context.getExternalFilesDir("") + "/notification/";
                // Passes 7000 to the downloader as given, and the notification is built only from
                // OnFinish, after the downloads end.
                ImageDownloader.downloadImages(picUrls,
                    path,
                    7000,
                    new ImageDownloader.DownloadCallback() {
                        @Override
                        public void OnFinish() {
                            NotificationStyleHelper.buildStyledNotification(context, notifData);
                        }
                    });
            }
            // The history append runs right after the download is started, not after OnFinish, so
            // the entry can be written before the notification appears.
            try {
                String switchStatus = Utile.GetSharedPreferences(context.getApplicationContext(), "pushWriterSwitch");

                // Any value other than "0" skips the history append.
                if (switchStatus.equals("0")) {

                    String content1 = Utile.GetSharedPreferences(context.getApplicationContext(), "PushNotificatonActivityHavePushedPushIds");

                    // Decodes the stored string, appends "name-seconds;" and encodes it again; for
                    // example, name "n1" at 1234567 ms adds "n1-1234;", stored as "n1-1234%3B".
                    content1 = URLDecoder.decode(content1, "UTF8");

                    String content2 = name + "-" +  System.currentTimeMillis()/1000 + ";";

                    String content = content1 + content2;

                    content = URLEncoder.encode(content, "UTF8");

                    // The stored value grows by one entry per handled notification.
                    Utile.SetSharedPreferences(context.getApplicationContext(), "PushNotificatonActivityHavePushedPushIds", content);
                }
            } catch (Exception e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "onHandleIntent, commit SharedPreferences to disk Exception: " + e.toString());
                }
            }

            return;
        } catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onHandleIntent Exception " + e);
            }
            e.printStackTrace();
        }
    }
}
