package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The native login start as the game runs it: the downloaded libnativelogin (here the native
 * stand-in from target/native) is copied to the app's libs, checked against its source, loaded and
 * started.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLoginTest {
    @Test
    public void aDownloadedLibraryIsCopiedVerifiedLoadedAndStarted() throws Exception {
        Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.legends.appinitprovider");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        DynamicSOLoader.SetCurrentActivity(activity);
        ActivityInstanceManager.SetupEnvironment(activity);
        DeviceEnvironment.ClearPersistentDataPathCache();
        File downloaded = new File(DynamicSOLoader.GetDynamicDownloadFolderPath(NativeLogin.LibName));
        downloaded.getParentFile().mkdirs();
        Files.copy(new File("target/native/libnativelogin.so").toPath(), downloaded.toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        assertEquals(0, NativeLogin.getResult());
        NativeLogin.init(true, true);
        assertEquals(DynamicSOLoader.VerifyResult.kSucceeded, NativeLogin.getVerifyResult());
        assertEquals(2, NativeLogin.start(AppInfo.getEngineVersion()));
        assertEquals(1, NativeLogin.getResult());
    }
}
