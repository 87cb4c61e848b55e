package com.mobile.legends;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void firstCommitIdsReachThePackagedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.mobile.legends", context.getPackageName());
        assertEquals("Moba", context.getString(R.string.app_name));
        // NotificationStyleHelper and PushNotification find these by name.
        assertEquals(R.drawable.not, context.getResources().getIdentifier("not", "drawable", context.getPackageName()));
        assertEquals(R.string.notification_channelid,
                context.getResources().getIdentifier("notification_channelid", "string", context.getPackageName()));
    }
}
