package com.welteren.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privotix.unityplugin.CrashSDKManager;
import com.privotix.unityplugin.FabricManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pluggable crash SDK: the class the string resource names, registered with CrashMgr. */
@RunWith(RobolectricTestRunner.class)
public class CrashSDKTest {
    @Test
    public void crashSdkNamedByTheResourceTakesOverCrashReports() {
        Application app = RuntimeEnvironment.getApplication();
        CrashSDKManager.getInstance().init(app, "1.0", false, "and_usa", "105");

        assertEquals("APM_Oversea", CrashSDKManager.getInstance().getCrashSDK().getName());
        assertTrue(CrashMgr.IsEnable());
        // FabricManager's own handler now leaves crash collection to it.
        assertTrue(FabricManager.useCrashlytics());
    }
}
