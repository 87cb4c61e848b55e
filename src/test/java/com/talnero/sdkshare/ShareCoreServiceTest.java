package com.talnero.sdkshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.talnero.sdkshare.utils.ShareFileUtils;
import com.weltara.sdk.shareit.share.ShareItShare;
import com.weltara.sdk.shareit.share.ShareItShareHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Phone-to-phone resource share: the service a share app binds, as SHAREit's config sets it up. */
@RunWith(RobolectricTestRunner.class)
public class ShareCoreServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Field callback = ShareItShare.class.getDeclaredField("shareCallback");
        callback.setAccessible(true);
        callback.set(null, null);
        ShareCallbackHolder.setCallback(null);
        // an installed app is signed; this key is none that the verifier knows
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
    }

    private IBinder bind() {
        return Robolectric.buildService(ShareCoreService.class).create().get().onBind(new Intent());
    }

    @Test
    public void bindingAnswersTheAppInfoAndRefusesAnUnsignedCaller() throws Exception {
        IBinder binder = bind();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IShareConnection.DESCRIPTOR);
        assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(1, reply.readInt());
        ShareAppInfo info = ShareAppInfo.CREATOR.createFromParcel(reply);
        assertEquals("com.mobile.legends", info.getPackageName());
        assertEquals(ShareConstants.VERSION_NAME, info.getSdkVersionName());

        IShareConnection connection = (IShareConnection) binder;
        assertNull(connection.getShareFolderList(0));
        assertFalse(connection.grantReadPermission(null));
        assertFalse(connection.isMatch(new Device()));
        assertNull(connection.writeReceivedFolder(null, 0));
        assertFalse(ShareItShareHelp.IsRecipient(Robolectric.buildActivity(android.app.Activity.class).get()));

        Robolectric.setupContentProvider(ShareResourceContentProvider.class, "com.mobile.legends.GameResourceContentProvider");
        Uri provider = Uri.parse("content://com.mobile.legends.GameResourceContentProvider/");
        assertNull(context.getContentResolver().call(provider, ShareResourceContentProvider.METHOD_CHECK_CALLER_INFO, null, null));
    }

    @Test
    public void configSetsTheSkippedFileKeywordsAndTurnsSharingOff() throws Exception {
        ShareItShareHelp.LoadConfig(context, "{\"share_enable\":1,\"share_keywords\":\"cache,part\"}");
        bind();
        File dir = new File(context.getFilesDir(), "Art");
        new File(dir, "sub").mkdirs();
        for (String name : new String[]{"hero.bundle", "hero.cache", "sub/map.part", "sub/tmp.bundle", "sub/x" + ShareFileUtils.COPY_TEMP_SUFFIX}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        List<String> files = ShareFileUtils.listAllFilesForDir(dir);
        files.sort(null);
        assertEquals("[" + dir + "/hero.bundle, " + dir + "/sub/tmp.bundle]", files.toString());

        ShareItShareHelp.LoadConfig(context, "{\"share_enable\":0}");
        IShareConnection off = (IShareConnection) bind();
        assertTrue(off.isForbidImport());
        assertNull(off.getShareFolderList(0));
    }
}
