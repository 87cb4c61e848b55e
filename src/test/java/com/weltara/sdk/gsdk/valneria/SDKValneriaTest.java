package com.weltara.sdk.gsdk.valneria;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The perf agent as the game starts it: thermal events and a scene's battery record reach Unity. */
@RunWith(RobolectricTestRunner.class)
public class SDKValneriaTest {
    private static String awaitMessage(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (UnityPlayer.sentMessages) {
                for (String line : UnityPlayer.sentMessages) {
                    if (line.startsWith(prefix)) {
                        return line;
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void thermalChangesAndASceneRecordReachUnity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3850)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        UnityPlayer.sentMessages.clear();

        SDKValneria.Init(activity, "{\"agents\":\"cpu;battery\",\"gameObject\":\"Perf\",\"did\":\"10001234\","
                + "\"appId\":\"6571\",\"channel\":\"and_usa\",\"region\":1}");
        assertNotNull(awaitMessage("Perf OnThermalEvent 0"));
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        assertNotNull(awaitMessage("Perf OnThermalEvent 3"));

        SDKValneria.Start("battle");
        SDKValneria.Stop("battle");
        String upload = awaitMessage("Perf OnUpload ");
        assertNotNull(upload);
        assertTrue(upload, upload.contains("\"scene\":\"battle\"") && upload.contains("\"agent\":\"battery\"")
                && upload.contains("\"isCharged\":false"));
    }
}
