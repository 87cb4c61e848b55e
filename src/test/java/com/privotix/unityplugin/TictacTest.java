package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.uc.librendr.activity.TictacRequestPermissionsActivity;

import com.mobile.legends.host.Phone;
import com.mobile.legends.host.PhoneEgl;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Clip recording as the C# side drives it: Tictac over the recording library's capturer. */
@RunWith(RobolectricTestRunner.class)
public class TictacTest {

    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 500 && !(met = condition.getAsBoolean()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what + "; sent: " + UnityPlayer.sentMessages, met);
    }

    private static boolean sent(String line) {
        synchronized (UnityPlayer.sentMessages) {
            return UnityPlayer.sentMessages.contains(line);
        }
    }

    /** The resource pack the library fetches before its first capture. */
    private static String resourcePack(File dir) throws Exception {
        File pack = new File(dir, "librendr_res.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("filters/amazing.txt"));
            zip.write("filter".getBytes());
        }
        return pack.toURI().toString();
    }

    /** The library loads its resources, then asks the user through its prompt activity. */
    private static void answerCapturePrompt(Activity activity, int result, Intent data) throws InterruptedException {
        Intent[] prompt = new Intent[1];
        await(() -> (prompt[0] = shadowOf(activity).getNextStartedActivity()) != null,
                "the permission activity starts");
        assertEquals(TictacRequestPermissionsActivity.class.getName(), prompt[0].getComponent().getClassName());
        Activity asking = Robolectric.buildActivity(TictacRequestPermissionsActivity.class, prompt[0]).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(asking).getNextStartedActivityForResult();
        shadowOf(asking).receiveResult(capture.intent, result, data);
        assertTrue(asking.isFinishing());
    }

    @Test
    public void declinedCaptureReachesGameEntryAsAnError() throws Exception {
        UnityPlayer.sentMessages.clear();
        PhoneEgl.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tictac tictac = Tictac.getInstance();
        tictac.TictacInit(activity, activity.getFilesDir().getPath(), "declined.mp4", false,
                "t1", "t2", "p1", "p2", "a", resourcePack(activity.getCacheDir()));
        tictac.TictacStart(activity);
        answerCapturePrompt(activity, Activity.RESULT_CANCELED, null);
        await(() -> sent("GameEntry RecordScreenListener_onError Permission denied"), "the refusal is reported");
        assertTrue(!sent("GameEntry RecordScreenListener_onInit 1"));
    }

    @Test
    public void clipIsRecordedToTheFileAndGameEntryHearsInitAndFinish() throws Exception {
        UnityPlayer.sentMessages.clear();
        PhoneEgl.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getFilesDir(), "clips");
        Tictac tictac = Tictac.getInstance();
        String path = tictac.TictacInit(activity, dir.getPath(), "clip.mp4", false,
                "team1", "team2", "player1", "player2", "assets", resourcePack(activity.getCacheDir()));
        assertEquals(new File(dir, "clip.mp4").getAbsolutePath(), path);

        tictac.TictacStart(activity);
        answerCapturePrompt(activity, Activity.RESULT_OK, Phone.screenCaptureAllowed());
        await(() -> sent("GameEntry RecordScreenListener_onInit 1"), "recording starts");

        tictac.TictacCapture(activity, 0);
        tictac.TictacFinish(activity);
        await(() -> sent("GameEntry RecordScreenListener_onFinish " + path), "recording finishes");
        String video = new String(Files.readAllBytes(new File(path).toPath()));
        assertTrue(video, video.contains("1 clip(s)"));
        assertTrue(video, video.contains("audio no, 1 filter(s)"));
    }
}
