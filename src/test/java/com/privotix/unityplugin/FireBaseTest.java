package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.measurement.AppMeasurementService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FireBaseTest {
    @Test
    public void initStartsFirebaseFromTheAssetsFile() {
        Application app = RuntimeEnvironment.getApplication();
        FireBase.FireBaseInit(app);

        assertEquals("moba-local", FireBase.GetValue("ProjectId"));
        assertEquals("", FireBase.GetValue("missing"));
        FirebaseOptions options = FirebaseApp.getInstance().getOptions();
        assertEquals("1:100000000001:android:0000000000000001", options.getApplicationId());
        assertEquals("100000000001", options.getGcmSenderId());
    }

    @Test
    public void dataMessageInTheBackgroundBecomesANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String channel = PushNotification.getChannelId(app);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[0]);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        final String[] heard = new String[1];
        MyFirebaseMessagingService.addMessageListener(message -> heard[0] = message.getData().get("title"));

        service.onMessageReceived(new RemoteMessage.Builder("100000000001@fcm.googleapis.com")
                .addData("title", "Double XP").addData("body", "Tonight only").addData("channel_id", channel)
                .addData("style", "1").build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("Double XP", heard[0]);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Double XP", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(channel, shown.getChannelId());
        assertTrue(shown.extras.containsKey(Notification.EXTRA_BIG_TEXT));
    }

    /** The measurement service answers the app instance id, which goes to Unity (bound as a phone binds the app's own service). */
    @Test
    public void appInstanceIdGoesToUnity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName measurement = new ComponentName(app, AppMeasurementService.class);
        AppMeasurementService service = Robolectric.buildService(AppMeasurementService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(measurement, service.onBind(new Intent("com.google.android.gms.measurement.START")));
        UnityPlayer.sentMessages.clear();
        FireBase.FireBaseInit(app);
        FireBase.GetAppInstanceId(app, "FB");
        for (int i = 0; i < 600 && UnityPlayer.sentMessages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(UnityPlayer.sentMessages.toString(),
                UnityPlayer.sentMessages.get(0).matches("FB OnFirebaseAppInstanceId [0-9a-f]{32}"));
    }
}
