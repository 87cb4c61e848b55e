package com.weltara.sdk.gsdk.valneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;

import com.bytedance.ttgame.perfsight.core.ContextProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The thermal sampler reports the battery temperature to Unity each tick. */
@RunWith(RobolectricTestRunner.class)
public class SDKValneriaThermalTest {

    /** Starts the sampler (light 38, moderate 40, severe 42, critical 45 °C) and returns its first report. */
    private static String firstReport(int tenthsOfDegree, int statData) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextProvider.set(activity);
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree));
        UnityPlayer.sentMessages.clear();
        SDKValneriaThermal.Init(activity, "{\"gameObject\":\"Perf\",\"updateDuration\":1,\"lightTemp\":38,"
                + "\"moderateTemp\":40,\"severeTemp\":42,\"criticalTemp\":45,\"statData\":" + statData + "}");
        SDKValneriaThermal.Start();
        String sent = null;
        for (int i = 0; i < 60 && sent == null; i++) {
            Thread.sleep(100);
            synchronized (UnityPlayer.sentMessages) {
                for (String line : UnityPlayer.sentMessages) {
                    if (line.startsWith("Perf OnThermalCallback ")) {
                        sent = line;
                    }
                }
            }
        }
        SDKValneriaThermal.Stop();
        return sent;
    }

    @Test
    public void startedSamplerSendsTheBatteryTemperature() throws Exception {
        // statData 1: every tick, led by the CPU-throttle status (0, or 6 after a minute throttled)
        String sent = firstReport(365, 1);
        assertTrue(String.valueOf(sent), sent != null && sent.startsWith("Perf OnThermalCallback 0|36.5|"));
    }

    @Test
    public void levelModeReportsTheTemperatureLevel() throws Exception {
        String sent = firstReport(412, 0);
        assertTrue(String.valueOf(sent), sent != null && sent.startsWith("Perf OnThermalCallback 2|41.2|"));
    }

    @Test
    public void aSamplerStoppedRightAfterItsStartSendsNothingAndStartsAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextProvider.set(activity);
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 365));
        SDKValneriaThermal.Init(activity, "{\"gameObject\":\"Perf\",\"updateDuration\":1,\"statData\":1}");
        SDKValneriaThermal.Start();
        SDKValneriaThermal.Stop();
        UnityPlayer.sentMessages.clear();
        Thread.sleep(1500);
        synchronized (UnityPlayer.sentMessages) {
            assertEquals("[]", UnityPlayer.sentMessages.toString());
        }

        String sent = firstReport(365, 1);
        assertTrue(String.valueOf(sent), sent != null && sent.startsWith("Perf OnThermalCallback 0|36.5|"));
    }
}
