package com.oppo.BelneBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.oplus.ocs.hyperboost.HyperBoostUnitClient;
import com.transsion.TMS.TMSImpl;
import com.unity3d.player.UnityPlayer;
import com.vivo.VAPT.VaptImpl;
import com.vivo.vturbo.VturboManager;
import com.xiaomi.gamesdk.GameHelper;

import core.game.turbo.GameTurboSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.game.api.listener.ThermalChangedListener;
import sdk.internal.service.util.ServiceUtils;

/** The vendors' Unity entries: each connects to its device service and answers Unity. */
@RunWith(RobolectricTestRunner.class)
public class VendorUnityEntriesTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void oppoInitConnectsAndTemperatureNoticesReachUnity() {
        BelneBexImpl.getInstance().init(activity, "Vendor", "OnInit", "OnTemperature");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BelneBexImpl.getInstance().gameSceneStart());
        HyperBoostUnitClient.deviceNotify("41");
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertTrue(UnityPlayer.sentMessages.get(0).contains("OnInit") && UnityPlayer.sentMessages.get(0).contains("true"));
        assertTrue(UnityPlayer.sentMessages.get(1).contains("OnTemperature") && UnityPlayer.sentMessages.get(1).contains("41"));
    }

    @Test
    public void vivoPlaceholderPermissionCodeIsRefusedButCallbacksReachUnity() {
        assertEquals(false, VaptImpl.checkPermission());
        assertEquals(0, VaptImpl.vaptInit());
        VaptImpl.callbackInit("Vendor", "OnVapt", "OnGame");
        VturboManager.deviceCallBack(VaptImpl.FLAG_CALLBACK_VAPT, "hot");
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertTrue(UnityPlayer.sentMessages.get(0).contains("OnVapt") && UnityPlayer.sentMessages.get(0).contains("hot"));
    }

    @Test
    public void vivoExceptionReceiverRegistersForTheSystemNotice() {
        com.vivo.vturbo.ExceptionReceiver.getInstance().initialize(activity);
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream().anyMatch(
                wrapper -> wrapper.getIntentFilter().hasAction(com.vivo.vturbo.ExceptionReceiver.NOTIFY_ACTION)
                        // other apps' broadcasts do not reach it
                        && (wrapper.flags & android.content.Context.RECEIVER_NOT_EXPORTED) != 0));
    }

    @Test
    public void xiaomiThermalListenerGetsTheDeviceLevel() {
        GameTurboSdk.setProperty("ro.miui.ui.version.code", "14");
        List<Integer> levels = new ArrayList<>();
        ThermalChangedListener listener = levels::add;
        GameHelper.getInstance().registerThermalChangedListener(listener);
        ServiceUtils.deviceThermalChanged(3);
        GameHelper.getInstance().unregisterThermalChangedListener(listener);
        ServiceUtils.deviceThermalChanged(5);
        assertEquals("[3]", levels.toString());
    }

    @Test
    public void transsionRefusedByItsServiceRegistersNothing() {
        assertEquals(1, TMSImpl.Init(activity));
        assertEquals(false, TMSImpl.RegisterCallBack("Vendor", "OnTms"));
    }
}
