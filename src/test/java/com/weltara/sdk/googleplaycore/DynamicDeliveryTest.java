package com.weltara.sdk.googleplaycore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.privotix.unityplugin.MobaGameUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

    /**
     * Play's split install service, played by a proxy that accepts the request as session 7: its state update,
     * and the cancelled confirmation dialog that the game activity hands on, reach Unity; a cancelled module may
     * be requested again.
     */
    @Test
    public void stateUpdateAndCancelledConfirmationReachUnity() throws Exception {
        Activity game = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        DynamicDeliveryManager.Init(game, "DD", "{}");
        final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();
        SplitInstallManager play = (SplitInstallManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SplitInstallManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "startInstall": return Tasks.forResult(7);
                        case "registerListener": listeners.add((SplitInstallStateUpdatedListener) args[0]); return null;
                        case "startConfirmationDialogForResult":
                            ((Activity) args[1]).startActivityForResult(new Intent("confirm"), (Integer) args[2]);
                            return true;
                        default: return null;
                    }
                });
        Field manager = DynamicDelivery.class.getDeclaredField("mSplitInstallManager");
        manager.setAccessible(true);
        manager.set(DynamicDelivery.getInstance(), play);
        UnityPlayer.sentMessages.clear();
        try {
            DynamicDeliveryManager.StartInstall("assets");
            shadowOf(Looper.getMainLooper()).idle();
            for (SplitInstallStateUpdatedListener listener : listeners) {
                listener.onStateUpdate(SplitInstallSessionState.create(7, SplitInstallSessionStatus.DOWNLOADING,
                        0, 40, 100, Arrays.asList("assets"), Collections.<String>emptyList()));
            }
            DynamicDeliveryManager.StartConfirmationDialogForResult(game, "assets");
            Intent confirm = shadowOf(game).getNextStartedActivityForResult().intent;
            shadowOf(game).receiveResult(confirm, Activity.RESULT_CANCELED, null);
            DynamicDeliveryManager.StartInstall("assets");
            shadowOf(Looper.getMainLooper()).idle();

            List<String> sent = UnityPlayer.sentMessages;
            assertEquals(4, sent.size());
            assertEquals("DD OnDynamicDeliveryTaskSuccess assets", sent.get(0));
            JSONObject state = new JSONObject(sent.get(1).substring("DD OnDynamicDeliveryStateUpdate ".length()));
            assertEquals("7", state.getString("sessionId"));
            assertEquals(String.valueOf(SplitInstallSessionStatus.DOWNLOADING), state.getString("status"));
            assertEquals("40", state.getString("bytesDownloaded"));
            assertEquals("assets", state.getString("moduleNames"));
            JSONObject result = new JSONObject(sent.get(2).substring("DD OnDynamicDeliveryResult ".length()));
            assertEquals("assets", result.getString("moduleName"));
            assertEquals("true", result.getString("canceled"));
            assertEquals("DD OnDynamicDeliveryTaskSuccess assets", sent.get(3));
        } finally {
            DynamicDeliveryManager.Fini();
        }
    }
}
