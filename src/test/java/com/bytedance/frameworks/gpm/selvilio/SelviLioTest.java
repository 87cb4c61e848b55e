package com.bytedance.frameworks.gpm.selvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import app.selvilio.oppo.OppoSelviLio;
import app.selvilio.samsung.SamsungSelviLio;
import app.selvilio.thermal.ThermalSelviLio;
import app.turbo.callback.SelviLioCallbackList;
import app.turbo.impl.SelviLioImpl;

import belnebex.BelneBexUnit;
import belnebex.BelneBexUnitInterface;

import com.mobile.legends.host.ShadowLocalSocket;
import com.samsung.android.game.gos.GameService;
import com.vivo.perfsdkmon.PerfSdkMon;

import core.game.turbo.GameTurboSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import selvilio.socket.SocketSelviLio;
import selvilio.transsion.TranssionSelviLio;
import turbo.service.ServiceBridge;

/** Each brand's adapter registers with its vendor's service and passes level changes on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class SelviLioTest {

    private final List<String> events = java.util.Collections.synchronizedList(new ArrayList<String>());
    private final SelviLioCallback callback = new SelviLioCallback() {
        @Override
        public void notifyFrequency(int frequency) {
            events.add("frequency " + frequency);
        }

        @Override
        public void notifyTemperature(String temperature) {
            events.add("temperature " + temperature);
        }

        @Override
        public void onSuccess(boolean isSupported) {
            events.add("success " + isSupported);
        }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SelviLioCallbackList.Holder.INSTANCE.callbacks.clear();
    }

    private ISelviLio adapterFor(String brand) {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        ISelviLio adapter = SelviLio.getInstance(app);
        adapter.init(app, callback);
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    @Test
    public void oppoRegistersWithTheBoostUnitAndPassesFrequencyOn() throws Exception {
        ISelviLio adapter = adapterFor("OPPO");
        assertTrue(adapter instanceof OppoSelviLio);
        BelneBexUnitInterface.deviceNotify("HighLimit");
        BelneBexUnitInterface.deviceNotify("Normal");
        adapter.startScene(12);
        assertEquals("[success true, frequency 2]", events.toString());
        assertTrue(BelneBexUnit.unitInterface.initialized);
        assertEquals("[cpu 1000 2, memory 1000 1]", ServiceBridge.getBelneBexUnit(app).requests.toString());
    }

    @Test
    public void oppoCallbackRegisteredAfterInitHearsTheFrequency() throws Exception {
        ISelviLio adapter = adapterFor("OPPO");
        SelviLioCallbackList.Holder.INSTANCE.callbacks.clear();
        adapter.registerCallback(callback);
        BelneBexUnitInterface.deviceNotify("HighLimit");
        assertTrue(events.toString(), events.contains("frequency 2"));
    }

    @Test
    public void xiaomiRegistersForThermalStatusAndMapsItToFrequency() {
        GameTurboSdk.setProperty("ro.miui.ui.version.name", "V14");
        ISelviLio adapter = adapterFor("Xiaomi");
        assertTrue(adapter instanceof ThermalSelviLio);
        ServiceBridge.deviceReportStatus(6);
        ServiceBridge.deviceReportStatus(0);
        adapter.setTargetFPS(60);
        assertEquals("[success true, frequency 2, frequency 0]", events.toString());
        assertTrue(GameTurboSdk.commands.contains("1 {\"fps_level\":60}"));
    }

    @Test
    public void samsungBindsTheGameServiceAndReportsOverheatChangesOnce() throws Exception {
        GameService service = new GameService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.samsung.android.game.tsdk.RalveTiaService").setPackage("com.enhance.gameservice"),
                new ComponentName("com.enhance.gameservice", "GameService"), service);
        ISelviLio adapter = adapterFor("samsung");
        assertTrue(adapter instanceof SamsungSelviLio);
        GameService.deviceOverheat(1);
        GameService.deviceOverheat(1);
        GameService.deviceOverheat(0);
        assertEquals("[success true, frequency 2, frequency 0]", events.toString());
    }

    private void awaitEvent(String event) throws InterruptedException {
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void vivoConnectsToThePerfSocketAndPassesPowerModeOn() throws Exception {
        ISelviLio adapter = adapterFor("vivo");
        assertTrue(adapter instanceof SocketSelviLio);
        awaitEvent("success true");
        awaitEvent("temperature 38");
        PerfSdkMon.devicePowerMode("3");
        awaitEvent("frequency 2");
        adapter.setTargetFPS(90);
        for (int i = 0; i < 100 && !PerfSdkMon.received.contains("{\"11\":\"90\"}"); i++) {
            Thread.sleep(50);
        }
        assertTrue(PerfSdkMon.received.contains("{\"11\":\"90\"}"));
    }

    @Test
    public void honorRegistersWithTheSchedulingKit() {
        ISelviLio adapter = adapterFor("HONOR");
        assertTrue(adapter instanceof SelviLioImpl);
        assertEquals("[success true]", events.toString());
        assertTrue(adapter.isSupported());
    }

    @Test
    public void transsionWithoutAnAuthCodeIsNotBound() {
        ISelviLio adapter = adapterFor("TECNO");
        assertTrue(adapter instanceof TranssionSelviLio);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(adapter.isSupported());
        assertEquals("[success false]", events.toString());
    }

    @Test
    public void otherBrandsGetTheNoOpInstance() {
        ISelviLio adapter = adapterFor("google");
        assertEquals(SelviLioInstance.class, adapter.getClass());
        assertFalse(adapter.isSupported());
    }
}
