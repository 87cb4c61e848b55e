package com.privotix.sdk.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mobile.legends.host.Phone;
import com.privotix.unityplugin.MobaGameUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

/** Screen recording as the C# side drives it, through the game activity's result forwarding. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordManagerTest {

    @Test
    public void recordingStartsAfterConsentAndStopsAtItsMaxDurationWithItsFile() {
        UnityPlayer.sentMessages.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION);
        Activity game = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        ScreenRecordManager manager = ScreenRecordManager.getInstance();
        manager.init(game, "Recorder", "");
        File dir = app.getFilesDir();
        manager.startRecord("{\"path\":\"" + dir + "\",\"fileName\":\"match\",\"width\":720,\"height\":1280,\"maxDuration\":2}");

        ShadowActivity.IntentForResult consent = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(777, consent.requestCode);
        shadowOf(game).receiveResult(consent.intent, Activity.RESULT_OK, Phone.screenCaptureAllowed());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("start", start.getAction());
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class, start).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Recorder OnRecordStart ]", UnityPlayer.sentMessages.toString());
        assertTrue(manager.isRecording());

        // maxDuration: the recording stops itself after 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(null, shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("stop", stop.getAction());
        service.onStartCommand(stop, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Recorder OnRecordComplete {\"filePath\":\"" + dir + "/match.mp4\"}",
                UnityPlayer.sentMessages.get(1).replace("\\/", "/"));
        assertTrue(new File(dir, "match.mp4").exists());
    }
}
