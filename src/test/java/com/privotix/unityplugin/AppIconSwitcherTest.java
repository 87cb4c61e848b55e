package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher icon switch as the game calls it: version 1.0.1 names the aliases 1010..1015. */
@RunWith(RobolectricTestRunner.class)
public class AppIconSwitcherTest {
    private Activity activity;
    private PackageManager pm;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.legends.appinitprovider");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pm = activity.getPackageManager();
    }

    private int state(String className) {
        return pm.getComponentEnabledSetting(new ComponentName(activity, "com.privotix.unityplugin." + className));
    }

    @Test
    public void switchingEnablesTheAliasAndKeepsTheLauncherStartable() {
        AppIconSwitcher.SetIcon(activity, "1012", 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("MobaGameMainActivityWithExtractor2"));
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("MobaGameMainActivityWithExtractor"));
        assertEquals("1012", AppIconSwitcher.GetCurrIconName(activity));

        AppIconSwitcher.SetIcon(activity, "1013", 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("MobaGameMainActivityWithExtractor2"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("MobaGameMainActivityWithExtractor3"));

        AppIconSwitcher.ResetIcon(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("MobaGameMainActivityWithExtractor3"));
        assertEquals("1010", AppIconSwitcher.GetCurrIconName(activity));
    }

    @Test
    public void aNameWithoutAnAliasChangesNothing() {
        AppIconSwitcher.SetIcon(activity, "1017", 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state("MobaGameMainActivityWithExtractor1"));
        assertEquals("", AppIconSwitcher.GetCurrIconName(activity));
    }
}
