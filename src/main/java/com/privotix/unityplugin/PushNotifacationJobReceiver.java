/*
 * Receives a push broadcast and defers it through JobScheduler instead of showing it at once. It
 * checks for a non-empty body and title, copies every field into a PersistableBundle (the only
 * extras type a JobInfo accepts), and schedules a job for PushNotifacationJobService to run
 * between 5000 and 6000 ms later. The service reads the same keys back and shows the notification.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

// JobService 来实现透传消息的延迟推送
// 这里是接收推送广播，然后提交任务给 JobService, 由 JobService 执行任务，及弹出消息推送通知
public class PushNotifacationJobReceiver extends BroadcastReceiver {

    private static final String TAG = "PushNotifacationJobReceiver";

    /**
     * A static counter, so job ids go 0, 1, 2 and so on within one process and start from 0 again
     * in a new process; JobScheduler replaces a pending job that has the same id.
     */
    private static int mJobId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();

            if (null == bundle) {
                return;
            }

            // The first eight fields may be null, and PersistableBundle stores them as null; the
            // last six default to "".
            String name = bundle.getString("name");
            String title = bundle.getString("title");
            String body = bundle.getString("body");
            String pic_addr = bundle.getString("pic_addr");
            String pic_addr_local = bundle.getString("pic_addr_local");
            String endTime = bundle.getString("end_time");
            String testId = bundle.getString("test_id");
            String docer = bundle.getString("usr_label");
            String style = bundle.getString("style", "");
            String bigimage = bundle.getString("bigimage", "");
            String longbody = bundle.getString("longbody", "");
            String channel_id = bundle.getString("channel_id", "");
            String sound = bundle.getString("sound", "");
            String linkurl = bundle.getString("linkurl", "");

            // Body is checked before title, and a broadcast missing either one schedules no job.
            if (null == body || body.length() == 0) {
                return;
            }
            if (null == title || title.length() == 0) {
                return;
            }

            PersistableBundle delayedNotifInfo = new PersistableBundle();
            delayedNotifInfo.putString("name", name);
            delayedNotifInfo.putString("body", body);
            delayedNotifInfo.putString("title", title);
            delayedNotifInfo.putString("pic_addr", pic_addr);
            delayedNotifInfo.putString("pic_addr_local", pic_addr_local);
            delayedNotifInfo.putString("end_time", endTime);
            delayedNotifInfo.putString("test_id", testId);
            delayedNotifInfo.putString("usr_label", docer);
            delayedNotifInfo.putString("style", style);
            delayedNotifInfo.putString("bigimage", bigimage);
            delayedNotifInfo.putString("longbody", longbody);
            delayedNotifInfo.putString("channel_id", channel_id);
            delayedNotifInfo.putString("sound", sound);
            delayedNotifInfo.putString("linkurl", linkurl);
            // Priority is always 0 here, so the service's priority > 0 branches are skipped for
            // jobs from this receiver.
            delayedNotifInfo.putInt("priority",0);

            ComponentName serviceName = new ComponentName(context.getPackageName(), PushNotifacationJobService.class.getName());
            // Post-increment: the first broadcast gets job id 0 and the next gets 1.
            JobInfo.Builder builder = new JobInfo.Builder(mJobId++, serviceName);
            // 执行时机
            {
                // 5000ms 后执行
                builder.setMinimumLatency(5000);

                // 6000ms 后截止，表示最迟的执行时机，需要配合 MinimumLatency 使用
                builder.setOverrideDeadline(6000);
            }

            builder.setExtras(delayedNotifInfo);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
            // The result code is set only when the broadcast is ordered, where the sender can read
            // it.
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        } catch (Exception e) {
            // Any exception, such as a failed schedule, is only logged in debug mode, and the
            // broadcast is dropped.
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onReceive," + "Exception :" + e);
            }
        }
    }
}
