package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CpuAndApkCheckTest {
    @Test
    public void usageCheckerAveragesTheSamplesItTook() throws InterruptedException {
        CPUUsageChecker checker = CPUUsageChecker.getInstance();
        checker.start(20);
        assertTrue(checker.isRunning());
        Thread.sleep(150);
        Map<String, String> result = checker.stop();

        assertFalse(checker.isRunning());
        assertTrue(Integer.parseInt(result.get("count")) >= 2);
        float total = Float.parseFloat(result.get("totalRateAVG"));
        assertTrue(total >= 0 && total <= 100);
    }

    @Test
    public void anApkWithoutTheEngineLibraryAsksForANewDownload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(CPUChecker.IsApkValidate(activity, activity.getAssets()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Please download game from store again!!!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
