package com.privotix.unityplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * FabricManager's crash and ANR reports. ExceptionHandler nests a main loop, so the main looper runs
 * on its own thread. Instrumenting ExceptionHandler* gives this class a sandbox of its own, so the
 * handler is created here, after the test has set the handler it replaces.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@Config(instrumentedPackages = "com.privotix.unityplugin.ExceptionHandler")
public class ExceptionHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void onMain(Runnable work) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(work);
    }

    private static String poll(java.util.concurrent.Callable<String> read) throws Exception {
        for (int i = 0; i < 100; i++) {
            String value = read.call();
            if (!value.isEmpty()) {
                return value;
            }
            Thread.sleep(50);
        }
        return "";
    }

    @Test
    public void workerCrashIsSavedThenPassedOnAndAnAnrIsReported() throws Exception {
        // The handler that was in place before: it sees the report already saved.
        BlockingQueue<String> reportSeenByPrevious = new ArrayBlockingQueue<>(1);
        Thread.setDefaultUncaughtExceptionHandler(
                (thread, throwable) -> reportSeenByPrevious.add(ExceptionHandlerManager.GetUncaughtException(false)));
        onMain(() -> FabricManager.Init(app));

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker failed");
        });
        worker.start();
        worker.join();

        String seen = reportSeenByPrevious.poll(5, TimeUnit.SECONDS);
        assertTrue(seen, seen.contains("java.lang.IllegalStateException: worker failed"));
        File report = new File(Utile.GetCacheDir(app, "ML-Logcats"), "ML-UncaughtException.temp");
        assertTrue(report.isFile());

        // The next start reads the report back (and drops it), starting at the stack trace.
        String read = FabricManager.GetUncaughtException(true);
        assertTrue(read, read.startsWith("stackTrace: java.lang.IllegalStateException: worker failed"));
        assertFalse(report.exists());

        // With no crash report left, an ANR broadcast's report is the one handed back.
        app.sendBroadcast(new Intent("android.intent.action.ANR"));
        String anr = poll(() -> FabricManager.GetUncaughtException(false));
        assertTrue(anr, anr.startsWith("anrTrace: "));
    }
}
