package com.mobile.legends.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

/**
 * What the phone around the app does, for start.sh calls: e.g.
 * 'com.mobile.legends.host.Phone.location network 31.23 121.47' turns on a location provider,
 * grants the location permission and gives the provider a fix.
 */
public class Phone {
    /** 'com.mobile.legends.host.Phone.account NAME' adds a Google account to the phone. */
    public static void account(String name) {
        PlayServices.addAccount(name);
    }

    public static void location(String provider, double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(provider, true);
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }
}
