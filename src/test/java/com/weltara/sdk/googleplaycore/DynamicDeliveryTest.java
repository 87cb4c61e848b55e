package com.weltara.sdk.googleplaycore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DynamicDeliveryTest {
    private static void waitForMessages(int count) throws InterruptedException {
        for (int i = 0; i < 100 && UnityPlayer.sentMessages.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Feature delivery's own service answers PLAY_STORE_NOT_FOUND (-14); a failed start may be retried. */
    @Test
    public void installWithoutPlayStoreReportsTheFailureAndMayBeRetried() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        DynamicDeliveryManager.Init(activity, "DD", "{}");
        DynamicDeliveryManager.StartInstall("assets");
        waitForMessages(1);
        DynamicDeliveryManager.StartInstall("assets");
        waitForMessages(2);
        String failure = "DD OnDynamicDeliveryTaskFailure {\"module\":\"assets\",\"msg\":\"-14\"}";
        assertEquals("[" + failure + ", " + failure + "]", UnityPlayer.sentMessages.toString());
        DynamicDeliveryManager.Fini();
    }
}
