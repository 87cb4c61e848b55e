/*
 * Runs the delayed-notification jobs scheduled by PushNotifacationJobReceiver. onStartJob posts a
 * runnable 1000 ms later and returns true, which keeps the job active until jobFinished is called.
 * The runnable reads the job extras, reports delivery, skips display while the app is in the
 * foreground, and otherwise builds the click extras and notification data, adding priority when it
 * is positive. When there are images it downloads them first and ends the job from the download
 * callback. Otherwise, every exit path calls jobFinished(params, false), so no finished job is
 * rescheduled.
 */
package com.privotix.unityplugin;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PersistableBundle;

import com.privotix.unityplugin.utils.ImageDownloader;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushNotifacationJobService extends JobService {

    private static final String TAG = "PushNotifacationJobService";

    /**
     * Scans the running processes for one whose name equals packageName and whose importance is
     * IMPORTANCE_FOREGROUND; a missing ActivityManager or process list gives false.
     */
    public boolean isAppOnForeground(String packageName) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Needs an exact name match, so a process named like "pkg:remote" does not count for
            // "pkg".
            if (process.processName.equals(packageName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {

        // 延迟 1000ms 后再处理通知
        new Handler().postDelayed(new Runnable(){
            public void run() {
                try {
                    Context context = getApplicationContext();
                    // Each early exit calls jobFinished with reschedule false, so the job is
                    // released and dropped.
                    if (null == context) {
                        jobFinished(params, false);
                        return;
                    }

                    NotificationManager NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    if (null == NM) {
                        jobFinished(params, false);
                        return;
                    }

                    context.getPackageName();

                    PersistableBundle extras = params.getExtras();

                    if (null == extras) {
                        jobFinished(params, false);
                        return;
                    }
                    String name = extras.getString("name");
                    // A missing name falls back to "defaultName", as in the alarm service.
                    if (null == name) {
                        name = "defaultName";
                    }
                    String title = extras.getString("title");
                    String detail;
                    String pic_addr;
                    String endTime;
                    String testId;
                    String docer;
                    String style;
                    String bigimage;
                    String longbody;
                    String channel_id;
                    String sound;
                    String linkurl;
                    // Title and body are required; if either is null or empty the job ends without
                    // any report.
                    if (null == title || title.isEmpty()) {
                        jobFinished(params, false);
                        return;
                    }
                    detail = extras.getString("body");
                    if (null == detail || detail.isEmpty()) {
                        jobFinished(params, false);
                        return;
                    }
                    // Optional fields default to "" so the isEmpty checks below need no null
                    // check.
                    pic_addr = extras.getString("pic_addr", "");
                    extras.getString("pic_addr_local", "");
                    endTime = extras.getString("end_time", "");
                    testId = extras.getString("test_id", "");
                    docer = extras.getString("usr_label", "");
                    style = extras.getString("style", "");
                    bigimage = extras.getString("bigimage", "");
                    longbody = extras.getString("longbody", "");
                    channel_id = extras.getString("channel_id", "");
                    sound = extras.getString("sound", "");
                    linkurl = extras.getString("linkurl", "");
                    // Defaults to 0 when absent; with the receiver's fixed 0 the priority keys
                    // below are not added.
                    int priority = extras.getInt("priority", 0);
                    boolean appInForeground = Utile.isAppInForeground(PushNotifacationJobService.this, PushNotifacationJobService.this.getPackageName());

                    // Reported before the foreground check, so delivery is counted even when the
                    // notification is suppressed.
                    PushNotification.PushReporter.report(context.getApplicationContext(), name, "|0|1|0|0|0|", testId, "1", endTime, docer);

                    // 应用在前台时不弹出通知
                    if (appInForeground) {
                        jobFinished(params, false);
                        return;
                    }

                    HashMap<String, String> intentExtras = new HashMap<>();

                    intentExtras.put("name", name);
                    intentExtras.put("title", title);
                    intentExtras.put("body", detail);
                    intentExtras.put("end_time", endTime);
                    intentExtras.put("test_id", testId);
                    intentExtras.put("usr_label", docer);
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
                    // Stored as a decimal string, for example 2 becomes "2", and only when
                    // positive.
                    if (priority > 0) {
                        intentExtras.put("priority", String.valueOf(priority));
                    }
                    if (!channel_id.isEmpty()) {
                        intentExtras.put("channel_id", channel_id);
                    }
                    if (!linkurl.isEmpty()) {
                        intentExtras.put("linkurl", linkurl);
                    }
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
                    if (priority > 0) {
                        notifData.put("priority", String.valueOf(priority));
                    }
                    // channel_id is always set: an empty value falls back to
                    // PushNotification.getChannelId(context).
                    notifData.put("channel_id", channel_id.isEmpty() ? PushNotification.getChannelId(context) : channel_id);
                    // Zero, one or two URLs, in the order pic_addr then bigimage.
                    List<String> picUrls = new ArrayList<>();
                    if (!pic_addr.isEmpty()) {
                        picUrls.add(pic_addr);
                    }
                    if (!bigimage.isEmpty()) {
                        picUrls.add(bigimage);
                    }
                    final JobParameters finalParams = params;
                    // Without images the job finishes right after the notification is built. With
                    // images, jobFinished is left to OnFinish, so the job stays active during the
                    // download.
                    if (picUrls.isEmpty()) {
                        NotificationStyleHelper.buildStyledNotification(context, notifData);
                        jobFinished(finalParams, false);
                    } else {
                        // 先下载图片，完成后再弹出通知并结束任务
                        String path = context.getExternalFilesDir("") + "/notification/";
                        ImageDownloader.downloadImages(picUrls,
                                path,
                                7000,
                                new ImageDownloader.DownloadCallback() {
                                    @Override
                                    public void OnFinish() {
                                        NotificationStyleHelper.buildStyledNotification(context, notifData);
                                        jobFinished(finalParams, false);
                                    }
                                });
                    }
                    // Runs right after the download starts, before OnFinish, so the history entry
                    // can be written before the notification appears.
                    try {
                        String switchStatus = Utile.GetSharedPreferences(context.getApplicationContext(), "pushWriterSwitch");
        
                        // Only the value "0" enables the history append.
                        if (switchStatus.equals("0")) {
        
                            String content1 = Utile.GetSharedPreferences(context.getApplicationContext(), "PushNotificatonActivityHavePushedPushIds");
        
                            // Decode, append "name-seconds;", then encode again; for example, name
                            // "n1" at 1234567 ms appends "n1-1234;".
                            content1 = URLDecoder.decode(content1, "UTF8");
        
                            String content2 = name + "-" +  System.currentTimeMillis()/1000 + ";";
        
                            String content = content1 + content2;
        
                            content = URLEncoder.encode(content, "UTF8");
        
                            Utile.SetSharedPreferences(context.getApplicationContext(), "PushNotificatonActivityHavePushedPushIds", content);
                        }
                    } catch (Exception e) {
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "onStartJob, commit SharedPreferences to disk Exception: " + e.toString());
                        }
                    }
                } catch (Exception e) {
                    if (Utile.isDebug()) {
                        Utile.LogDebug(TAG, "onStartJob Exception " + e);
                    }
                    e.printStackTrace();
                    // The outer catch also ends the job with no reschedule, so a failure does not
                    // leave it active.
                    jobFinished(params, false);
                }
            }
        }, 1000 );

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onStartJob");
        }

        // 根据真正任务是否执行，这里决定 true/false，
        // true 表示内部有异步调用，JobFinished 由异步完成时主动调用
        // false 表示无异步，或异步已完成
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onStopJob");
        }

        // 不重新调度被停止的任务
        return false;
    }
}
