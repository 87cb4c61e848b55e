package com.bytedance.react.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IInterface;

import com.bytedance.react.framework.RNGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The RN process reads the main process's host data through the core-data binder: every call
 * goes over a Parcel to CoreDataImpl and back.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreDataBinderTest {
    @Test
    public void rnProcessReadsHostDataOverTheBinder() throws Exception {
        RNGame.start("http://127.0.0.1:9/");
        // as the RN process sees the binder: a remote one, so calls are marshalled
        Binder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
                return CoreDataImpl.getInstance().onTransact(code, data, reply, flags);
            }
        };
        ICoreData coreData = ICoreData.Stub.asInterface(remote);

        assertTrue(coreData instanceof ICoreData.Stub.Proxy);
        assertEquals("http://127.0.0.1:9/", coreData.getGumihoHost());
        assertEquals("1", coreData.getAppID());
        assertEquals(1, coreData.getServerRegion());
        assertTrue(coreData.isLogin());
        assertEquals("1", coreData.getCommonRiskInfo().getString("aid"));
    }
}
