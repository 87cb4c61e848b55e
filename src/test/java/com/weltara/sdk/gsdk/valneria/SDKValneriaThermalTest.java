package com.weltara.sdk.gsdk.valneria;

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

    @Test
    public void startedSamplerSendsTheBatteryTemperature() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextProvider.set(activity);
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 365));
        UnityPlayer.sentMessages.clear();
        SDKValneriaThermal.Init(activity, "{\"gameObject\":\"Perf\",\"updateDuration\":1,\"lightTemp\":38,"
                + "\"moderateTemp\":40,\"severeTemp\":42,\"criticalTemp\":45,\"statData\":1}");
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
        assertTrue(String.valueOf(sent), sent != null && sent.contains("|36.5|"));
    }
}
