package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    /** The launcher entries a home screen shows, each as alias name -> the activity it starts. */
    private List<String> launcherIcons() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(activity.getPackageName());
        List<String> icons = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.startsWith("uk.ixtevio.")) {
                continue; // the other launcher's entry, not one of the game's icons
            }
            icons.add(info.activityInfo.name.substring(info.activityInfo.name.lastIndexOf('.') + 1)
                    + "->" + info.activityInfo.targetActivity.substring(info.activityInfo.targetActivity.lastIndexOf('.') + 1));
        }
        return icons;
    }

    @Test
    public void switchingShowsOnlyTheAliasAndKeepsTheLauncherStartable() {
        assertEquals(List.of("MobaGameMainActivityWithExtractor0->MobaGameMainActivityWithExtractor"), launcherIcons());
        AppIconSwitcher.SetIcon(activity, "1012", 0);
        assertEquals(List.of("MobaGameMainActivityWithExtractor2->MobaGameMainActivityWithExtractor"), launcherIcons());
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("MobaGameMainActivityWithExtractor"));
        assertEquals("1012", AppIconSwitcher.GetCurrIconName(activity));

        AppIconSwitcher.SetIcon(activity, "1013", 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("MobaGameMainActivityWithExtractor2"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("MobaGameMainActivityWithExtractor3"));

        AppIconSwitcher.ResetIcon(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("MobaGameMainActivityWithExtractor3"));
        assertEquals("1010", AppIconSwitcher.GetCurrIconName(activity));
        assertEquals(List.of("MobaGameMainActivityWithExtractor0->MobaGameMainActivityWithExtractor"), launcherIcons());
    }

    /** Fires the alarm the switcher set, as AlarmManager does at its time. */
    private void fireNextAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTimedSwitchAndTheTeardownAreAppliedByTheirAlarmReceivers() throws Exception {
        AppIconSwitcher.SetIcon(activity, "1014", 1);
        shadowOf(Looper.getMainLooper()).idle();
        fireNextAlarm();
        assertEquals(List.of("MobaGameMainActivityWithExtractor4->MobaGameMainActivityWithExtractor"), launcherIcons());

        AppIconSwitcher.TearDown(activity, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        fireNextAlarm();
        assertEquals(List.of("MobaGameMainActivityWithExtractor0->MobaGameMainActivityWithExtractor"), launcherIcons());
    }

    @Test
    public void aNameWithoutAnAliasChangesNothing() {
        AppIconSwitcher.SetIcon(activity, "1017", 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state("MobaGameMainActivityWithExtractor1"));
        assertEquals("", AppIconSwitcher.GetCurrIconName(activity));
    }
}
