package com.welteren.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.browser.customtabs.CustomTabsIntent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomTabTest {

    @Test
    public void openBuildsTheCustomTabIntentForTheUrlAndReportsTheClose() {
        CustomTab.init("TabGO", "OnTab");
        UnityPlayer.sentMessages.clear();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTab.open(game, "https://127.0.0.1:8443/login");

        Intent toTab = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomTabActivity.class.getName(), toTab.getComponent().getClassName());
        ActivityController<CustomTabActivity> tab = Robolectric.buildActivity(CustomTabActivity.class, toTab).setup();

        Intent view = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://127.0.0.1:8443/login", view.getDataString());
        assertTrue(view.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        tab.pause().resume();
        assertTrue(tab.get().isFinishing());
        tab.destroy();
        assertEquals("[TabGO OnTab ]", UnityPlayer.sentMessages.toString());
    }
}
