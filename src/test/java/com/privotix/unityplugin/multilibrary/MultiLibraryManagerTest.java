package com.privotix.unityplugin.multilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.privotix.unityplugin.CopySOResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The split libraries listed in SplitLibMD5.xml are copied into the app's libs folder. A native
 * library binds to one class loader only: this test shares the sandbox (looper mode) of
 * AppStartTest, whose launcher loads the same libil2cpp.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MultiLibraryManagerTest {
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void listedLibrariesAreCopiedAndAMissingOneIsReported() throws Exception {
        System.loadLibrary("il2cpp"); // the engine library that tells the ABI folder
        java.util.concurrent.atomic.AtomicReference<Activity> started = new java.util.concurrent.atomic.AtomicReference<>();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> started.set(Robolectric.buildActivity(Activity.class).setup().get()));
        Activity activity = started.get();
        File root = new File(activity.getExternalFilesDir(""), "split");
        write(new File(root, "Document/android/SplitLibMD5.xml"), "<SOInformation>"
                + "<item name=\"comlibs/arm64-v8a/liblogic.bytes\" md5=\"x\" priority=\"1\"/>"
                + "<item name=\"comlibs/x86/liblogic.bytes\" md5=\"y\" priority=\"1\"/>"
                + "</SOInformation>");
        write(new File(root, "comlibs/arm64-v8a/liblogic.bytes"), "logic");
        MultiLibraryManager manager = MultiLibraryManager.getInstance();

        assertTrue(manager.init(activity, root.getAbsolutePath()));
        CopySOResult copied = manager.copy();
        assertEquals(CopySOResult.eErrorCode.kCopySO_Error_OK, copied.errorCode);
        assertTrue(new File(activity.getDir("libs", 0), "liblogic.so").exists());

        new File(root, "comlibs/arm64-v8a/liblogic.bytes").delete();
        assertEquals(CopySOResult.eErrorCode.kCopySO_Error_Logic_Copy, manager.copy().errorCode);
    }
}
