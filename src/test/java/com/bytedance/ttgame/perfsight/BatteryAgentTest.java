package com.bytedance.ttgame.perfsight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.ArrayMap;

import com.bytedance.ttgame.perfsight.core.ContextProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The battery agent reads current, voltage and level from the phone's battery. */
@RunWith(RobolectricTestRunner.class)
public class BatteryAgentTest {

    private Application app;
    private BatteryManager battery;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextProvider.set(app);
        battery = app.getSystemService(BatteryManager.class);
    }

    private void battery(long microamps, int millivolts, int percent) {
        shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, microamps);
        shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, millivolts)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRoundReportsEnergyAndTheLevelDrop() throws Exception {
        battery(-350999, 3850, 80);
        BatteryAgent agent = new BatteryAgent();
        agent.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayMap<String, Double> sample = agent.sampleData(1);
        assertEquals(350.0, sample.get("current"), 0.0);
        assertEquals(3.85, sample.get("voltage"), 0.0);
        assertEquals(1347.5, sample.get("energy"), 0.0);
        battery(-350999, 3850, 76);
        agent.onStop(7500);
        JSONObject end = agent.getDataBeforeEnd();
        assertEquals(4, end.getLong("capacity"));
        assertEquals(2.62, end.getDouble("totalEnergy"), 0.0);
        assertFalse(end.getBoolean("invalid"));
        assertFalse(end.getBoolean("isCharged"));
    }

    @Test
    public void aMissingVoltageMarksTheRoundInvalid() throws Exception {
        BatteryAgent agent = new BatteryAgent();
        agent.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.0, agent.sampleData(1).get("energy"), 0.0);
        agent.onStop(1000);
        assertTrue(agent.getDataBeforeEnd().getBoolean("invalid"));
    }
}
