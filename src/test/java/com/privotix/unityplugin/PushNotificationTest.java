package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
// Instrumenting the package makes PushNotification's System.currentTimeMillis follow Robolectric's clock.
@Config(application = Application.class, instrumentedPackages = "com.privotix.unityplugin")
public class PushNotificationTest {
    private Application app;
    private NotificationManager notifications;
    private JobScheduler jobs;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The game is in the background, so posted pushes are shown.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        ShadowAlarmManager.setAutoSchedule(true);
        PushNotification.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] picture = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HashMap<String, String> push(String name) {
        HashMap<String, String> data = new HashMap<>();
        data.put("name", name);
        data.put("title", "Daily reward");
        data.put("body", "Your chest is ready");
        data.put("delay", "60");
        data.put("end_time", "1700000000");
        data.put("test_id", "7");
        data.put("usr_label", "vip");
        return data;
    }

    /** What PushNotifacationJobReceiver hands the job for push(name). */
    private PersistableBundle jobExtras(String name) {
        PersistableBundle extras = new PersistableBundle();
        for (Map.Entry<String, String> e : push(name).entrySet()) {
            extras.putString(e.getKey(), e.getValue());
        }
        return extras;
    }

    private void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the job the way the system does once its latency has passed. */
    private PushNotifacationJobService runJob(int id, PersistableBundle extras) {
        PushNotifacationJobService service = Robolectric.buildService(PushNotifacationJobService.class).create().get();
        JobParameters params = new JobParameters(null, null, id, extras, null, null, 0,
                false, false, false, null, null, null);
        assertTrue(service.onStartJob(params));
        idle(1);
        return service;
    }

    private void awaitFinished(PushNotifacationJobService service) throws InterruptedException {
        for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(25);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void scheduledPushPostsItsNotificationWithThePictureWhenDue() throws Exception {
        HashMap<String, String> data = push("daily");
        data.put("pic_addr", "http://127.0.0.1:" + server.getAddress().getPort() + "/img/pic.png");
        PushNotification.getInstance().createPushNotifacation(data);

        idle(59);
        assertEquals(0, jobs.getAllPendingJobs().size());
        idle(1);
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(PushNotifacationJobService.class.getName(), pending.get(0).getService().getClassName());

        PushNotifacationJobService service = runJob(pending.get(0).getId(), pending.get(0).getExtras());
        awaitFinished(service);

        assertTrue(new File(app.getExternalFilesDir(""), "notification/pic.png").isFile());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Daily reward", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chest is ready", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.getLargeIcon());
        assertEquals(app.getString(com.mobile.legends.R.string.notification_channelid), n.getChannelId());
    }

    @Test
    public void jobEndsInTheForegroundAndWhenThePictureFails() throws Exception {
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(game);
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        PersistableBundle extras = jobExtras("season");

        shadowOf(activities).setProcesses(processes);
        awaitFinished(runJob(1, extras));
        assertEquals(0, shadowOf(notifications).size());

        shadowOf(activities).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        extras.putString("pic_addr", "http://127.0.0.1:" + server.getAddress().getPort() + "/img/missing.png");
        awaitFinished(runJob(2, extras));
        assertEquals(1, shadowOf(notifications).size());
        assertNull(shadowOf(notifications).getAllNotifications().get(0).getLargeIcon());
    }

    @Test
    public void removedPushNeverPosts() {
        PushNotification.getInstance().createPushNotifacation(push("weekly"));
        PushNotification.getInstance().removePushNotifacation("weekly");

        idle(120);
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals(0, jobs.getAllPendingJobs().size());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void clickOnPostedPushBringsTheLauncherWithItsBundle() throws Exception {
        PersistableBundle extras = jobExtras("event");
        awaitFinished(runJob(1, extras));
        Notification n = shadowOf(notifications).getAllNotifications().get(0);

        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertNotNull(launch);
        // the launcher icon's entry (alias 0 unless the icon was switched)
        assertEquals("com.privotix.unityplugin.MobaGameMainActivityWithExtractor0", launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Bundle bundle = launch.getBundleExtra(NotificationClickReceiver.BUNDLE);
        assertEquals("event", bundle.getString("name"));
        assertEquals("1700000000", bundle.getString("end_time"));
        assertEquals("7", bundle.getString("test_id"));
        assertEquals("vip", bundle.getString("usr_label"));
        assertEquals("event", launch.getStringExtra("name"));
    }
}
