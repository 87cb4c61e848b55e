package com.weltara.sdk.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DNSTest {

    /** The first async lookup misses and starts the resolve; a later one answers from the cache. */
    @Test
    public void resolvesHostAsync() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DNS.Init(activity, "{\"accountID\":\"100\",\"secretKey\":\"k\",\"enableCacheIp\":0}");

        assertNull(DNS.GetIpByHostAsync("localhost", 0));
        String ip = null;
        for (int i = 0; i < 100 && ip == null; i++) {
            Thread.sleep(20);
            ip = DNS.GetIpByHostAsync("localhost", 0);
        }
        assertEquals("127.0.0.1", ip);
        // Only v4 (0) and v6 (1) answer the list form; "both" (2) gives null.
        assertEquals("127.0.0.1", DNS.GetIpsByHostAsync("localhost", 0));
        assertNull(DNS.GetIpsByHostAsync("localhost", 2));
    }
}
