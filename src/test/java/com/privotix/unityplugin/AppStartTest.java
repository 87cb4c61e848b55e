package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanrevo.sdk.SDKReportClient;
import com.privotix.unityplugin.ui.PromptDialog;

import gameserver.ReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The start chain as a phone runs it. The launcher nests a main loop (ExceptionHandler), so the
 * main looper runs on its own thread and the tests hand their work to it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void onMain(Runnable work) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(work);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        AtomicReference<ActivityController<T>> controller = new AtomicReference<>();
        onMain(() -> controller.set(Robolectric.buildActivity(type, intent).setup()));
        return controller.get();
    }

    /** Runs the main looper until the app starts an activity: at most 30 s of looper time. */
    private Intent nextStartedActivity() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private File assetsRoot() {
        return new File(app.getExternalFilesDir(""), "dragon2017/assets");
    }

    @Test
    public void initProviderFillsAppInfoFromTheShippedVersionFiles() {
        onMain(() -> Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.legends.appinitprovider"));
        assertEquals("127.0.0.1", AppInfo.getReportIP());
        assertEquals(17020, AppInfo.getReportPort());
        assertEquals("1.0.1.0.0", AppInfo.getRealVersion());
        assertEquals("1.0.1.0.0", AppInfo.getClientGameVersion());
    }

    @Test
    public void launcherExtractsTheArchiveThenHandsOffToTheGame() throws Exception {
        ActivityController<MobaGameMainActivityWithExtractor> launcher =
                start(MobaGameMainActivityWithExtractor.class, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launcher.get().getRequestedOrientation());

        Intent next = nextStartedActivity();
        assertNotNull(next);
        assertEquals(MobaGameUnityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(400, next.getIntExtra(Utile.ACTIVITY_TAG, 0));
        assertTrue(new File(assetsRoot(), "Data/readme.txt").isFile());
        assertTrue(new File(assetsRoot(), "_extractor_").isFile());
        assertTrue(new File(assetsRoot(), "version/android/realversion.xml").isFile());
    }

    @Test
    public void launcherStartsAgainWithoutExtractingAgain() throws Exception {
        start(MobaGameMainActivityWithExtractor.class, null);
        nextStartedActivity();
        File extracted = new File(assetsRoot(), "Data/readme.txt");
        assertTrue(extracted.delete());

        start(MobaGameMainActivityWithExtractor.class, null);

        Intent next = nextStartedActivity();
        assertEquals(MobaGameUnityActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(extracted.exists());
    }

    @Test
    public void launcherReentryTags() throws Exception {
        ActivityController<MobaGameMainActivityWithExtractor> launcher =
                start(MobaGameMainActivityWithExtractor.class, null);
        nextStartedActivity();

        // 2000: the game activity is gone; the resources are in place, so the game starts again.
        Intent gone = new Intent(app, MobaGameMainActivityWithExtractor.class).putExtra(Utile.ACTIVITY_TAG, 2000);
        onMain(() -> launcher.newIntent(gone));
        Intent next = nextStartedActivity();
        assertEquals(MobaGameUnityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(400, next.getIntExtra(Utile.ACTIVITY_TAG, 0));

        // 600: exit.
        Intent kill = new Intent(app, MobaGameMainActivityWithExtractor.class).putExtra(Utile.ACTIVITY_TAG, 600);
        onMain(() -> launcher.newIntent(kill));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void launcherPushTagsScheduleAndRemoveAPushThenTellTheGame() throws Exception {
        ActivityController<MobaGameMainActivityWithExtractor> launcher =
                start(MobaGameMainActivityWithExtractor.class, null);
        nextStartedActivity();
        android.app.AlarmManager alarms = app.getSystemService(android.app.AlarmManager.class);

        Intent add = new Intent(app, MobaGameMainActivityWithExtractor.class).putExtra(Utile.ACTIVITY_TAG, 30001)
                .putExtra("name", "daily").putExtra("title", "Reward").putExtra("body", "Collect it").putExtra("delay", "60");
        onMain(() -> launcher.newIntent(add));
        Intent told = nextStartedActivity();
        assertEquals(MobaGameUnityActivity.class.getName(), told.getComponent().getClassName());
        assertEquals(700, told.getIntExtra(Utile.ACTIVITY_TAG, 0));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        Intent remove = new Intent(app, MobaGameMainActivityWithExtractor.class).putExtra(Utile.ACTIVITY_TAG, 30002)
                .putExtra("PushName", "daily");
        onMain(() -> launcher.newIntent(remove));
        nextStartedActivity();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void launcherPassesTheDeepLinkAndTheClickedPushOn() throws Exception {
        android.os.Bundle push = new android.os.Bundle();
        push.putString("name", "daily_reward");
        Intent launch = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("moba://event/42"))
                .putExtra(NotificationClickReceiver.BUNDLE, push);
        start(MobaGameMainActivityWithExtractor.class, launch);
        Intent next = nextStartedActivity();

        assertEquals("moba://event/42", MobaGameMainActivity.GetDeepLinkUrl());
        assertEquals("moba://event/42", next.getStringExtra(Utile.DEEP_LINK_TAG));
        assertEquals("daily_reward", PushNotification.getInstance().getLaunchNotification());
    }

    @Test
    public void launcherLeavesTheProcessCrashHandlerInstalled() throws Exception {
        onMain(() -> FabricManager.Init(app));
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        ActivityController<MobaGameMainActivityWithExtractor> launcher =
                start(MobaGameMainActivityWithExtractor.class, null);
        nextStartedActivity();
        onMain(() -> launcher.pause().stop().destroy());

        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void noSpaceErrorShowsAPromptThatOpensStorageSettings() throws Exception {
        ActivityController<MobaGameMainActivityWithExtractor> launcher =
                start(MobaGameMainActivityWithExtractor.class, null);
        nextStartedActivity();

        onMain(() -> launcher.get().ShowNoSpaceError("disk full"));
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<PromptDialog> dialog = new AtomicReference<>();
        onMain(() -> dialog.set((PromptDialog) ShadowDialog.getLatestDialog()));
        onMain(() -> assertEquals(app.getString(R.string.SpaceTips),
                ((TextView) dialog.get().findViewById(R.id.tvContent)).getText().toString()));
        onMain(() -> dialog.get().findViewById(R.id.btnPositive).performClick());

        assertEquals("android.settings.INTERNAL_STORAGE_SETTINGS", nextStartedActivity().getAction());
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void errorDialogExitClosesTheLauncherThroughItsLifecycle() throws Exception {
        ActivityController<MobaGameMainActivityWithExtractor> launcher =
                start(MobaGameMainActivityWithExtractor.class, null);

        onMain(() -> launcher.get().ShowErrorDialog("test error"));
        shadowOf(Looper.getMainLooper()).idle();
        onMain(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.get().isFinishing());
        onMain(() -> launcher.pause().stop().destroy());
    }

    @Test
    public void gameActivityExitsOnTag6000AndRestartsOnTag3000() throws Exception {
        Intent exit = new Intent(app, MobaGameUnityActivity.class).putExtra(Utile.ACTIVITY_TAG, 6000);
        assertTrue(start(MobaGameUnityActivity.class, exit).get().isFinishing());

        Intent restart = new Intent(app, MobaGameUnityActivity.class).putExtra(Utile.ACTIVITY_TAG, 3000);
        start(MobaGameUnityActivity.class, restart);
        Intent next = nextStartedActivity();
        assertEquals(MobaGameRestartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void restartActivityStartsTheLauncherAgain() throws Exception {
        start(MobaGameRestartActivity.class, null);
        Intent next = nextStartedActivity();
        assertEquals(MobaGameMainActivityWithExtractor.class.getName(), next.getComponent().getClassName());
        assertEquals(400, next.getIntExtra(Utile.ACTIVITY_TAG, 0));
    }

    @Test
    public void launchReportsReachTheReportServer() throws Exception {
        try (ReportServer server = new ReportServer(17020)) {
            onMain(() -> Robolectric.setupContentProvider(AppInitProvider.class, "com.mobile.legends.appinitprovider"));
            start(MobaGameMainActivityWithExtractor.class, null);
            onMain(() -> SDKReportClient.SendError("launch test report"));
            for (int i = 0; i < 200 && server.reports().stream().noneMatch(r -> r.contains("launch test report")); i++) {
                Thread.sleep(20);
            }
            assertTrue(server.reports().stream().anyMatch(
                    r -> r.contains("|0|unity2017_launch_log|") && r.contains("launch test report")));
        }
    }
}
