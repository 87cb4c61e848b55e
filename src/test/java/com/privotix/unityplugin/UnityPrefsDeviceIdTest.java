package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device id NativeLogin hands the game: the one the C# side keeps in Unity's PlayerPrefs. */
@RunWith(RobolectricTestRunner.class)
public class UnityPrefsDeviceIdTest {
    @Test
    public void theCSharpDeviceIdIsTakenFromUnityPrefs() throws Exception {
        // NativeLogin keeps the id and the activity once found; other tests of this JVM may have
        // left theirs
        for (String name : new String[]{"mDeviceUniqueIdentifier", "mCurrentActivity"}) {
            java.lang.reflect.Field cached = NativeLogin.class.getDeclaredField(name);
            cached.setAccessible(true);
            cached.set(null, name.equals("mCurrentActivity") ? null : "");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayerPrefs.setString(activity, "JsonDeviceID", "dev id/42");

        assertEquals("dev id/42", NativeLogin.getDeviceUniqueIdentifier());
        assertEquals("dev%20id%2F42", activity.getSharedPreferences(
                "com.mobile.legends.v2.playerprefs", 0).getString("JsonDeviceID", ""));
    }
}
