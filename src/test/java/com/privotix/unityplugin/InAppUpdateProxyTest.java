package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppUpdateProxyTest {
    @Test
    public void checkWithoutPlayStoreReportsThePlayCoreFailure() throws Exception {
        final List<String> failures = new ArrayList<>();
        InAppUpdateProxy.checkAppUpdateInfo(RuntimeEnvironment.getApplication(), new InAppUpdateProxy.AppUpdateInfoTaskListener() {
            public void onSuccess(AppUpdateInfo info) { failures.add("success"); }
            public void onComplete(AppUpdateInfo info) { failures.add("complete"); }
            public void onFailure(String errorCode) { failures.add(errorCode); }
        });
        for (int i = 0; i < 100 && failures.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, failures.size());
        assertTrue(failures.contains("onComplete, task is not successful"));
        assertTrue(failures.toString(), failures.toString().contains("-9"));
    }
}
