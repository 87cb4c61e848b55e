package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;

import gameserver.ReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The report sender thread and the reports queued while it runs. */
@RunWith(RobolectricTestRunner.class)
public class SDKCommonReportTest {
    @Test
    public void reportsQueuedDuringTheSendersLastPassAreSentByIt() throws Exception {
        SDKCommonReport.setLogReporter(null);
        try (ReportServer server = new ReportServer(17020)) {
            Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.legends.appinitprovider");
            // one report every 100 ms for 2 s, then none: the sender's four passes of 500 ms take
            // about 2 s, so the last ones are queued after its last drain
            for (int i = 0; i < 20; i++) {
                SDKCommonReport.SendReport("basic", "launch", "step " + i);
                Thread.sleep(100);
            }
            for (int i = 0; i < 100 && server.reports().size() < 20; i++) {
                Thread.sleep(50);
            }
            assertEquals(20, server.reports().size());
        }
    }
}
