package com.lanrevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The device facts the launcher collects for the reports, as it starts the collector. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInformationTest {
    @Before
    public void resetCollector() throws Exception {
        // the collector runs once a process; earlier test classes in this JVM may have run it
        for (String name : new String[] {"mIsInited", "mDeviceParameters", "mStrAllParameters"}) {
            Field field = DeviceInformation.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mIsInited") ? Boolean.FALSE : name.equals("mStrAllParameters") ? "" : null);
        }
    }

    @Test
    public void collectedFactsAndTheFetchedAndroidIdArePublished() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c1a9e0b7d2468");
        assertEquals("", DeviceInformation.GetParams("android_id"));

        DeviceInformation.Init(activity.getApplicationContext(), activity);
        DeviceInformation.FatchWifiStateInfo(activity);
        for (int i = 0; i < 500 && !DeviceInformation.IsFinished(); i++) {
            Thread.sleep(10);
        }
        assertEquals(Build.MANUFACTURER, DeviceInformation.GetParams("device_manufacturer"));
        assertEquals("5f3c1a9e0b7d2468", DeviceInformation.GetParams("android_id"));
        String all = DeviceInformation.LazyGetAll();
        assertTrue(all, all.contains("android_id=5f3c1a9e0b7d2468") && all.contains("&"));
    }
}
