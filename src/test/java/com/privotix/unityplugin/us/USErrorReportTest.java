package com.privotix.unityplugin.us;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privotix.unityplugin.AppInitProvider;

import gameserver.ReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Error reports of a player in a marked area go to that area's report server. */
@RunWith(RobolectricTestRunner.class)
public class USErrorReportTest {
    @Test
    public void aReportOfAMarkedAreaReachesTheReportServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.legends.appinitprovider");
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0).edit()
                .putInt("__is_cache_usa_area__", 2).commit();

        try (ReportServer server = new ReportServer(17020)) {
            USErrorReport.SendReport(5, 1001, 2, "socket closed");
            for (int i = 0; i < 200 && server.reports().isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertTrue(server.reports().stream().anyMatch(r ->
                    r.contains("client_connectiondata_pseudonymization_us") && r.contains("|5|1001|2|socket closed|")));
        }
    }
}
