package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LBSManagerTest {
    private Activity activity;
    private LocationManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        UnityPlayer.sentMessages.clear();
        LBSManager.SetLBSManager("LBS", "OnLocation");
    }

    private void fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void lastKnownFixGoesToUnity() {
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        fix(LocationManager.NETWORK_PROVIDER, 31.25, 121.5);
        LBSManager.GetLocation(activity, true);
        assertEquals("LBS OnLocation 31.25|121.5", UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void listenerSendsOnlyTheFirstFix() throws Exception {
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LBSManager.GetLocation(activity, false);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fix(LocationManager.GPS_PROVIDER, 48.5, 2.25);
        fix(LocationManager.GPS_PROVIDER, 10.0, 20.0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[LBS OnLocation 48.5|2.25]", UnityPlayer.sentMessages.toString());
    }

    @Test
    public void noNetworkOrGpsProviderSaysNoProvider() {
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
        LBSManager.GetLocation(activity, true);
        assertEquals("LBS OnLocation NoProvider", UnityPlayer.sentMessages.get(0));
    }
}
