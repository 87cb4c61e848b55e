package com.mobile.legends;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void firstCommitIdsReachThePackagedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.mobile.legends", context.getPackageName());
        assertEquals("Moba", context.getString(R.string.app_name));
    }
}
