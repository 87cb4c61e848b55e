package com.weltara.sdk.gsdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.bytedance.ttgame.module.crash.CrashService;
import com.privotix.unityplugin.FabricManager;
import com.privotix.unityplugin.Utile;
import com.weltara.sdk.service.crash.LogService;

import gameserver.CrashUploadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The maker's crash stack as the game starts it through GPM, and its log. */
@RunWith(RobolectricTestRunner.class)
public class CrashStackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String poll(java.util.concurrent.Callable<String> read) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String value = read.call();
            if (!value.isEmpty()) {
                return value;
            }
            Thread.sleep(50);
        }
        return "";
    }

    @Test
    public void gpmStartsTheCrashStackAndAReportedCrashIsUploaded() throws Exception {
        try (CrashUploadServer server = new CrashUploadServer(0)) {
            System.setProperty("npth.upload.host", server.url());
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            GPM.InitConfig(activity, "{\"appId\":\"6571\",\"channel\":\"and_usa\",\"appVersionCode\":\"101\"}");
            GPM.InitJava(app, "com.privotix.unityplugin.MobaGameUnityActivity", false);
            assertTrue(FabricManager.useGPM());

            // The device ids reach GPM through the config's device-config listener.
            assertFalse(poll(GPM::GetDeviceId).isEmpty());

            CrashService.getInstance().reportCrash("LuaError", "attempt to index a nil value", "main.lua:12");
            String upload = server.await(1, 5000);
            assertNotNull(upload);
            assertTrue(upload, upload.startsWith("/monitor/collect/c/crash {"));
            assertTrue(upload, upload.contains("\"name\":\"LuaError\"") && upload.contains("\"aid\":\"6571\""));
            // After the upload GPM leaves its marker where FabricManager reads reports.
            assertEquals("stackTrace: GPM", poll(() -> Utile.readFromCacheFile(app, "ML-UncaughtException.temp", false)).trim());
        } finally {
            System.clearProperty("npth.upload.host");
        }
    }

    @Test
    public void logLinesLandInTheLogDirectoryGLogUses() throws Exception {
        new Alog().Init(app, false);
        LogService.I("Launcher", "extraction done");

        File log = new File(app.getFilesDir(), "alog/alog.log");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains(" I/Launcher: extraction done"));
    }
}
