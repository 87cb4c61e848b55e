package com.privotix.unityplugin.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privotix.unityplugin.ActivityInstanceManager;
import com.privotix.unityplugin.AppInitProvider;
import com.privotix.unityplugin.DeviceEnvironment;
import com.privotix.unityplugin.DynamicSOLoader;
import com.privotix.unityplugin.SDKCommonReport;
import com.privotix.unityplugin.UnityPlayerPrefs;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The log-report SDK switched on from the C# side (PlayerPrefs "Key_SwitchSDKReport_j"): its
 * library is loaded, and a report queued while it starts reaches it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MLSDKLogReportInitTest {
    @Test
    public void aReportQueuedDuringStartIsSentOnceTheSdkIsUp() throws Exception {
        Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.legends.appinitprovider");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        DynamicSOLoader.SetCurrentActivity(activity);
        ActivityInstanceManager.SetupEnvironment(activity);
        DeviceEnvironment.ClearPersistentDataPathCache();
        File downloaded = new File(DynamicSOLoader.GetDynamicDownloadFolderPath("libmlsdk_logreport"));
        downloaded.getParentFile().mkdirs();
        Files.copy(new File("target/native/libmlsdk_logreport.so").toPath(), downloaded.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        UnityPlayerPrefs.setString(activity, "Key_SwitchSDKReport_j", "1|0|0|0|1");

        MLSDKLogReportInit.start(activity);
        SDKCommonReport.SendReport("basic", "unity2017_launch_log", "step 1");
        // the start thread ends its start (sStarting false) before it sends what it queued
        File logDir = new File(activity.getExternalFilesDir(""), "mlsdk_logreport");
        for (int i = 0; i < 200 && logDir.list() == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);

        assertFalse(MLSDKLogReportInit.sStarting);
        assertTrue(MLSDKLogReportInit.canUse());
        File[] logs = logDir.listFiles();
        String sent = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("reportserver_unity2017_launch_log"));
        assertTrue(sent, sent.contains("basic|0|unity2017_launch_log|step 1"));
    }
}
