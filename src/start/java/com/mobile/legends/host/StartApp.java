package com.mobile.legends.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.projection.MediaProjectionManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import gameserver.ReportServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the phone and the Unity C# side for the app, inside Robolectric: the Application and
 * content providers, the manifest's launcher activity and every activity the app starts after
 * it, then the calls given on the command line, as C# makes them. It is no test: start.sh runs it.
 * The main looper runs on its own thread, as on a phone (the launcher nests a main loop), so
 * everything that touches the app runs through onMain.
 */
@RunWith(StartApp.PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
// The JDK's own TLS, as Robolectric's Conscrypt provider breaks the JDK's HTTPS client.
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
// PushNotification's alarm times then follow the looper's clock, as they follow a phone's. Only it:
// an instrumented class's native methods and System.loadLibrary do nothing, so the classes that
// reach the native stand-ins stay out.
@Config(instrumentedPackages = {"com.privotix.unityplugin.PushNotification", "com.facebook.react.bridge"}, shadows = {ShadowLocalSocket.class,
        ShadowLocalServerSocket.class, PlayServices.ClientBuilder.class, PlayServices.AuthUtil.class, StartApp.AppServices.class,
        ReactHost.ShadowArguments.class, ReactHost.ShadowReactContext.class, PlayServices.Credentials.class})
public class StartApp {
    /** Fake time the main looper runs after each start or call, in steps of STEP_MS. */
    private static final long SETTLE_MS = Long.getLong("start.settleMs", 15000);
    private static final long STEP_MS = 100;

    /** The calls reach the sandboxed copy of this class as a system property, one a line. */
    private static final String CALLS = "start.calls";

    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private final Map<Integer, Long> jobsSeen = new HashMap<>();
    private int notificationsSeen;
    private int screenCount;

    /** "--launcher CLASS" starts that launcher entry of the manifest instead of the first one. */
    private static final String LAUNCHER = "start.launcher";
    /** "--allow-overlay": the user has let the app draw over other apps before the start. */
    private static final String ALLOW_OVERLAY = "start.allowOverlay";
    private static final String LICENCE_URL = "start.licenceUrl";

    public static void main(String[] args) throws Exception {
        List<String> calls = new ArrayList<>(List.of(args));
        while (!calls.isEmpty() && calls.get(0).startsWith("--")) {
            String option = calls.remove(0);
            if (option.equals("--allow-overlay")) {
                System.setProperty(ALLOW_OVERLAY, "true");
            } else if (option.equals("--launcher") && !calls.isEmpty()) {
                System.setProperty(LAUNCHER, calls.remove(0));
            } else {
                System.out.println("START STOPPED: unknown option " + option);
                System.exit(2);
            }
        }
        System.setProperty(CALLS, String.join("\n", calls));
        if ("uk.ixtevio.MainActivity".equals(System.getProperty(LAUNCHER))) {
            // that launcher's licence server stand-in, trusted as a phone would trust its certificate
            gameserver.LicenceServer licence = new gameserver.LicenceServer();
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(licence.clientSocketFactory());
            System.setProperty(LICENCE_URL, licence.url());
        }
        // The game's report server stand-in, on the report port that the app's version.xml names.
        String version = new String(Files.readAllBytes(Paths.get("src/main/assets/version/android/version.xml")));
        Matcher port = Pattern.compile("reportport=\"(\\d+)\"").matcher(version);
        if (port.find()) {
            try {
                new ReportServer(Integer.parseInt(port.group(1)));
            } catch (java.net.BindException e) {
                System.out.println("START report port " + port.group(1) + " is taken; reports go to whoever holds it");
            }
        }
        // The activities backend stand-in (RN bundles, KV config, activities), on the gumiho.port
        // setting's loopback port: the game's GumihoUnity.Init names http://127.0.0.1:<port>/.
        new gameserver.GumihoServer(Integer.getInteger("gumiho.port", 17030), new java.io.File("stubs/gameserver/gumiho"));
        // The crash collection server stand-in, where the crash SDK stand-in sends its reports.
        System.setProperty("npth.upload.host", new gameserver.CrashUploadServer(0).url());
        // YouTube's Data API stand-in, where the app's YouTube client sends its requests.
        System.setProperty("youtube.root.url", new gameserver.YouTubeServer(0).url());
        // VK's API and sign-in servers' stand-in, where the phone's hosts file points their names; the
        // phone trusts the run's certificate that it serves.
        try {
            gameserver.VKServer vk = new gameserver.VKServer(new java.io.File("stubs/gameserver/vk-users.json"));
            Phone.hosts(vk.address(), "api.vk.com", "oauth.vk.com");
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(vk.clientSocketFactory());
        } catch (java.net.BindException e) {
            System.out.println("START VK stand-in not started (port 443 of a loopback address): " + e);
        }
        // The live SDK's settings server stand-in, where its SettingsManager fetches the player settings.
        System.setProperty("gamelive.settings.host", new gameserver.GameLiveSettingsServer(0, new String(
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/gameserver/gamelive-settings.json")))).url());
        Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
        for (Failure failure : result.getFailures()) {
            Throwable cause = failure.getException();
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("START STOPPED: " + cause);
            failure.getException().printStackTrace(System.out);
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Installs the manifest's content providers before Application.onCreate, as a phone does. */
    public static class PhoneRunner extends RobolectricTestRunner {
        public PhoneRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrapped)
                throws Throwable {
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class)
                    .invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrapped);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("START application " + app.getClass().getName());
        ShadowAlarmManager.setAutoSchedule(true);
        Phone.pid((int) ProcessHandle.current().pid());
        // the installed app's native library folder: where the engine libraries' stand-ins are
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path").split(java.io.File.pathSeparator)[0];
        installWallet();
        PlayServices.install();
        Phone.installPermissions();
        PhoneEgl.install();
        onMain(Phone::decodeFirstBitmap);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcher = System.getProperty(LAUNCHER);
        if (launcher != null) {
            launch = null;
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
                if (entry.activityInfo.name.equals(launcher)) {
                    launch = new Intent(main).setClassName(app, launcher);
                }
            }
        }
        if (launch == null) {
            System.out.println("START STOPPED: the manifest names no launcher activity" + (launcher == null ? "" : " " + launcher));
            return;
        }
        if (Boolean.getBoolean(ALLOW_OVERLAY)) {
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        }
        if (System.getProperty(LICENCE_URL) != null) {
            uk.ixtevio.MainActivity.URL = System.getProperty(LICENCE_URL);
        }
        // the phone's calendar provider (stand-in), which CalendarManager writes to
        onMain(() -> Robolectric.setupContentProvider(
                com.android.providers.calendar.CalendarProvider.class, "com.android.calendar"));
        // the phone's media store (stand-in, images), which the screenshot listener queries and observes
        onMain(() -> Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, android.provider.MediaStore.AUTHORITY));
        boolean[] started = new boolean[1];
        Intent first = launch;
        onMain(() -> started[0] = startActivity(first));
        if (!started[0]) {
            return;
        }
        settle();
        String calls = System.getProperty(CALLS, "");
        for (String call : calls.isEmpty() ? new String[0] : calls.split("\n")) {
            System.out.println("CALL " + call);
            if (call.equals("@home")) {
                onMain(this::leaveApp);
                settle();
                continue;
            }
            if (call.startsWith(WORKER)) {
                onWorker(call.substring(WORKER.length()));
                settle();
                continue;
            }
            if (call.startsWith("@brand ") || call.startsWith("@bind ") || call.startsWith("@battery ")
                    || call.startsWith("@type ") || call.startsWith("@tap ")) {
                onMain(() -> device(tokenize(call)));
                settle();
                onMain(this::screenshotFloating);
                continue;
            }
            onMain(() -> {
                try {
                    Object result = invoke(call);
                    if (!call.startsWith("@last.") && result != null) {
                        last = result;
                    }
                    System.out.println("RETURNED " + describe(result));
                } catch (Throwable e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    System.out.println("CALL FAILED " + cause);
                    cause.printStackTrace(System.out);
                }
            });
            settle();
            onMain(this::screenshotDialog);
            onMain(this::screenshotFloating);
        }
        onMain(() -> {
            for (ActivityController<? extends Activity> controller : running) {
                if (!controller.get().isFinishing()) {
                    screenshot(controller.get());
                }
            }
            // the dialog on top, as it looks at the end
            if (dialogSeen != null && dialogSeen.isShowing()) {
                screenshot(dialogSeen.getWindow().getDecorView(), dialogSeen.getClass().getSimpleName());
            }
        });
    }

    /**
     * "@worker pkg.Class.method arg..." runs the call on a new thread and leaves what it throws
     * uncaught there, as an exception on a game worker thread would be.
     */
    private static final String WORKER = "@worker ";

    private void onWorker(String call) throws InterruptedException {
        Thread worker = new Thread(() -> {
            Object value;
            try {
                value = invoke(call);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.out.println("RETURNED " + describe(value));
        }, "worker");
        worker.start();
        worker.join();
    }

    private static void onMain(Runnable work) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(work);
    }

    /** Runs the main looper, starting each activity that the app asks for. */
    private void settle() throws Exception {
        for (long waited = 0; waited < SETTLE_MS; waited += STEP_MS) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            // Robolectric hands the started activities back newest first.
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
            if (!running.isEmpty()) {
                for (ShadowActivity.IntentForResult next; (next = shadowOf(running.get(0).get()).getNextStartedActivityForResult()) != null; ) {
                    forResult.add(next);
                }
            }
            answerCapturePrompt(started, forResult);
            onMain(() -> Phone.answerPermissionPrompts(started, forResult, running.isEmpty() ? null : running.get(running.size() - 1).get()));
            for (Intent next : started) {
                ActivityController<? extends Activity> caller = running.isEmpty() ? null : running.get(running.size() - 1);
                int before = running.size();
                onMain(() -> startActivity(next));
                for (ShadowActivity.IntentForResult request : forResult) {
                    // a plain startActivity is a request -1, which gets no result
                    if (request.requestCode >= 0 && request.intent.filterEquals(next) && running.size() > before && caller != null) {
                        resultsOwed.put(running.get(running.size() - 1), new Object[]{caller, request.requestCode});
                    }
                }
                waited = 0;
            }
            onMain(() -> finishClosed(true));
            onMain(this::runStartedServices);
            onMain(this::runDueJobs);
            printNotifications();
        }
    }

    /** The user has left the app (Home): no activity of it comes back to the front by itself. */
    private boolean inBackground;
    /** The app's running services, one instance each, created by the first start or bind. */
    private static final Map<Class<?>, Service> services = new HashMap<>();
    /** What each running service's onBind handed out (null too), asked once as a phone asks. */
    private static final Map<Class<?>, IBinder> binders = new HashMap<>();
    /** The intents the app started a service with (Robolectric lists its binds among them too). */
    private static final java.util.Set<Intent> starts = Collections.synchronizedSet(
            Collections.newSetFromMap(new java.util.IdentityHashMap<>()));

    private static Service runningService(Class<? extends Service> type, Intent intent) {
        Service service = services.get(type);
        if (service == null) {
            services.put(type, service = Robolectric.buildService(type, intent).create().get());
        }
        return service;
    }

    /**
     * The phone's part in the app's own services: a bind creates the service if it is not running,
     * asks its onBind once and hands that binder to each connection, on the main thread; it starts
     * nothing. Binds of other apps' services go to what the host registered for them.
     */
    @org.robolectric.annotation.Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class AppServices extends org.robolectric.shadows.ShadowContextImpl {
        @org.robolectric.annotation.Implementation
        @Override
        protected ComponentName startService(Intent service) {
            starts.add(service);
            return super.startService(service);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected boolean bindService(Intent service, android.content.ServiceConnection connection, int flags) {
            Application app = RuntimeEnvironment.getApplication();
            ResolveInfo info = app.getPackageManager().resolveService(service, 0);
            if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                return super.bindService(service, connection, flags);
            }
            ComponentName component = new ComponentName(app.getPackageName(), info.serviceInfo.name);
            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                    Service running = runningService(type, service);
                    if (!binders.containsKey(type)) {
                        System.out.println("START service " + type.getName() + " bound");
                        binders.put(type, running.onBind(service));
                    }
                    if (binders.get(type) == null) {
                        connection.onNullBinding(component);
                    } else {
                        connection.onServiceConnected(component, binders.get(type));
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    System.out.println("START service not bound: " + service + " (" + e + ")");
                }
            });
            return true;
        }
    }

    /** Runs each service the app starts (created once, then each start command), and stops those it stops. */
    private void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (!starts.remove(next)) {
                continue;
            }
            try {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("START service " + type.getName() + " " + next.getAction());
                Service service = runningService(type, next);
                service.onStartCommand(next, 0, services.size());
            } catch (ClassNotFoundException | LinkageError | NullPointerException e) {
                System.out.println("START service not followed: " + next + " (" + e + ")");
            }
        }
        for (Intent next; (next = shadowOf(app).getNextStoppedService()) != null; ) {
            Service service = null;
            for (Service running : services.values()) {
                if (next.getComponent() != null && running.getClass().getName().equals(next.getComponent().getClassName())) {
                    service = running;
                }
            }
            if (service != null) {
                System.out.println("START service stopped " + service.getClass().getName());
                services.remove(service.getClass());
                binders.remove(service.getClass());
                service.onDestroy();
            }
        }
    }

    /** The phone's screen capture prompt (System UI): the user allows the capture. */
    private void answerCapturePrompt(List<Intent> started, List<ShadowActivity.IntentForResult> forResult) {
        ComponentName prompt = RuntimeEnvironment.getApplication().getSystemService(MediaProjectionManager.class)
                .createScreenCaptureIntent().getComponent();
        for (ShadowActivity.IntentForResult request : forResult) {
            if (prompt.equals(request.intent.getComponent()) && !running.isEmpty()) {
                started.removeIf(request.intent::filterEquals);
                Activity caller = running.get(running.size() - 1).get();
                System.out.println("START screen capture allowed by the user, for " + caller.getClass().getName());
                onMain(() -> shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, Phone.screenCaptureAllowed()));
            }
        }
    }

    /** The user presses Home: the app's activities stop and its process leaves the foreground. */
    private void leaveApp() {
        inBackground = true;
        for (ActivityController<? extends Activity> controller : running) {
            if (!controller.get().isFinishing()) {
                controller.pause().stop();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /** Runs each scheduled job once its minimum latency has passed, as the phone's scheduler does. */
    private void runDueJobs() {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        long now = SystemClock.uptimeMillis();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            long seen = jobsSeen.computeIfAbsent(job.getId(), id -> now);
            if (now - seen < job.getMinLatencyMillis()) {
                continue;
            }
            scheduler.cancel(job.getId());
            jobsSeen.remove(job.getId());
            System.out.println("START job " + job.getService().getClassName() + " " + job.getExtras());
            try {
                JobService service = (JobService) Robolectric.buildService(
                        Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
                service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                        false, false, false, null, null, null));
            } catch (ClassNotFoundException | LinkageError e) {
                System.out.println("START job not in the build: " + e);
            }
        }
    }

    private void printNotifications() {
        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(
                NotificationManager.class)).getAllNotifications();
        for (int i = notificationsSeen; i < posted.size(); i++) {
            Bundle extras = posted.get(i).extras;
            System.out.println("NOTIFICATION " + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        notificationsSeen = posted.size();
    }

    /** Activities started for a result: the activity that asked, and its request code. */
    private final Map<ActivityController<? extends Activity>, Object[]> resultsOwed = new HashMap<>();

    /**
     * The phone has the wallet app: its purchase screen (a stand-in) opens the store's one-step
     * purchase links (https://apichain.catappult.io/transaction/...), as CatappultPayManager sends
     * them; other https links go to whatever else opens them.
     */
    private static void installWallet() throws Exception {
        ComponentName wallet = new ComponentName("com.appcoins.wallet", "com.appcoins.wallet.PurchaseActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(wallet);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("apichain.catappult.io", null);
        filter.addDataPath("/transaction", android.os.PatternMatcher.PATTERN_PREFIX);
        packages.addIntentFilterForActivity(wallet, filter);
    }

    private boolean startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (component == null) {
            System.out.println("START intent without a component, not followed: " + intent);
            return true;
        }
        String className = component.getClassName();
        int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            // an activity-alias (the launcher icons) starts its target activity
            ActivityInfo alias = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS);
            if (alias.targetActivity != null) {
                className = alias.targetActivity;
                alias = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                        new ComponentName(component.getPackageName(), className), PackageManager.MATCH_DISABLED_COMPONENTS);
            }
            launchMode = alias.launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // not declared: started by its class name
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(className).asSubclass(Activity.class);
        } catch (ClassNotFoundException | LinkageError e) {
            System.out.println("START STOPPED: activity " + component.getClassName()
                    + " is not in the build (" + e + ")");
            return false;
        }
        if (reuse(type, launchMode, intent)) {
            return true;
        }
        System.out.println("START activity " + type.getName() + " " + intent.getExtras());
        leaveBindersInTheAppsProcess(component, intent);
        ActivityController<? extends Activity> top = running.isEmpty() ? null : running.get(running.size() - 1);
        if (top != null && !top.get().isFinishing()) {
            top.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // each layout of its window may show a new screen (the launcher's splash, then its progress)
        View decor = controller.get().getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> screenshotNewContent(controller.get()));
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        running.add(controller);
        if (top != null && !top.get().isFinishing()) {
            top.stop();
        }
        return true;
    }

    /**
     * As a phone follows the launch mode and the intent's flags: a running singleTask activity, or
     * one that FLAG_ACTIVITY_CLEAR_TOP names, has the activities above it finished (a standard one
     * started with CLEAR_TOP but not SINGLE_TOP is finished too and built anew) and comes to the
     * front; singleTop or FLAG_ACTIVITY_SINGLE_TOP reuses it only on top; a singleInstance one is
     * alone in its task and always reused where it is. A reused one gets the intent through
     * onNewIntent. Returns false when a new instance is to be built.
     */
    private boolean reuse(Class<? extends Activity> type, int launchMode, Intent intent) {
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> controller : running) {
            if (controller.get().getClass() == type && !controller.get().isFinishing()) {
                existing = controller;
            }
        }
        if (existing == null) {
            return false;
        }
        boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean onTop = existing == running.get(running.size() - 1);
        boolean comesToFront = false;
        if (launchMode != ActivityInfo.LAUNCH_SINGLE_INSTANCE && !(singleTop && onTop)) {
            if (!clearTop) {
                return false;
            }
            for (ActivityController<? extends Activity> above : running.subList(running.indexOf(existing) + 1, running.size())) {
                above.get().finish();
            }
            if (launchMode == ActivityInfo.LAUNCH_MULTIPLE && !singleTop) {
                existing.get().finish();
            }
            finishClosed(false);
            if (existing.get().isFinishing()) {
                return false;
            }
            comesToFront = !onTop;
        }
        System.out.println("START new intent to " + type.getName() + " " + intent.getExtras());
        if (comesToFront) {
            existing.restart();
        }
        existing.newIntent(intent);
        if (comesToFront) {
            existing.resume();
        }
        return true;
    }

    /**
     * An activity of another process (the manifest's android:process) runs here in the app's one
     * JVM, where it shares the app's statics: the binders its intent carries to reach the app's
     * process (Bundle extras holding IBinders) stay out, as they would lead back into itself.
     */
    private static void leaveBindersInTheAppsProcess(ComponentName component, Intent intent) {
        try {
            String process = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).processName;
            if (process == null || process.equals(RuntimeEnvironment.getApplication().getApplicationInfo().processName)
                    || intent.getExtras() == null) {
                return;
            }
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (value instanceof Bundle && ((Bundle) value).keySet().stream().anyMatch(k -> ((Bundle) value).get(k) instanceof IBinder)) {
                    System.out.println("START " + component.getClassName() + " runs in process " + process
                            + ": its binder extra " + key + " stays out (one JVM is one process here)");
                    intent.removeExtra(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: started as it is
        }
    }

    /** Destroys the finished activities; with resumeBelow, the one below a closed top one comes back. */
    private void finishClosed(boolean resumeBelow) {
        ActivityController<? extends Activity> top = running.isEmpty() ? null : running.get(running.size() - 1);
        for (Iterator<ActivityController<? extends Activity>> it = running.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                System.out.println("START finished " + controller.get().getClass().getName());
                Object[] owed = resultsOwed.remove(controller);
                if (owed != null && !((ActivityController<?>) owed[0]).get().isDestroyed()) {
                    ActivityController<?> caller = (ActivityController<?>) owed[0];
                    int resultCode = shadowOf(controller.get()).getResultCode();
                    System.out.println("START result " + resultCode + " for request " + owed[1]
                            + " to " + caller.get().getClass().getName());
                    shadowOf(caller.get()).callOnActivityResult((Integer) owed[1], resultCode,
                            shadowOf(controller.get()).getResultIntent());
                }
                controller.pause().stop().destroy();
                it.remove();
            }
        }
        // as on a phone, the activity below a closed top one comes back to the front
        if (resumeBelow && top != null && top.get().isFinishing() && !running.isEmpty() && !inBackground) {
            ActivityController<? extends Activity> below = running.get(running.size() - 1);
            System.out.println("START back to " + below.get().getClass().getName());
            below.restart().resume();
        }
    }

    private android.app.Dialog dialogSeen;

    /** Saves a PNG of a dialog the last call opened. */
    private void screenshotDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
            dialogSeen = dialog;
            System.out.println("DIALOG " + dialog.getClass().getName());
            screenshot(dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName());
        }
    }

    /** The content view of each activity's last screen: a new one (setContentView) is a new screen. */
    private final Map<Activity, View> contentShown = new java.util.WeakHashMap<>();

    /**
     * Saves a PNG of an activity when its window is laid out and again whenever it shows a new
     * content view (the launcher's splash, then its extraction progress). A content view that is
     * fading in is drawn on its own, as it looks once shown.
     */
    private void screenshotNewContent(Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        View shown = content == null || content.getChildCount() == 0 ? content : content.getChildAt(0);
        if (activity.isFinishing() || shown == null || shown == contentShown.get(activity) || shown.getWidth() <= 0) {
            return;
        }
        contentShown.put(activity, shown);
        screenshot(animating(shown) ? shown : activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private static boolean animating(View view) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (animating(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void screenshot(Activity activity) {
        screenshot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private final List<View> floatingSeen = new ArrayList<>();

    /** The app's windows over its activities (added through the WindowManager), each once when it shows. */
    private static List<View> floatingWindows() {
        List<View> windows = new ArrayList<>();
        for (View root : Phone.windows()) {
            if (!root.getClass().getName().endsWith(".DecorView")) {
                windows.add(0, root);
            }
        }
        return windows;
    }

    private void screenshotFloating() {
        List<View> windows = floatingWindows();
        floatingSeen.retainAll(windows);
        for (View window : windows) {
            if (!floatingSeen.contains(window)) {
                floatingSeen.add(window);
                System.out.println("FLOATING " + window.getClass().getName());
                screenshot(window, window.getClass().getSimpleName());
            }
        }
    }

    private void screenshot(View decor, String name) {
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++screenCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("SCREEN " + file);
        } catch (Exception e) {
            System.out.println("SCREEN failed " + e);
        }
    }

    // ---- the C# side: "pkg.Class.method arg..." or "pkg.Class.getInstance().method arg..." ----

    // As C# holds an AndroidJavaObject: "new pkg.Class arg..." constructs one, "@last" is what the
    // last call returned that was not null ("@last.method arg..." calls it), "@proxy" is an AndroidJavaProxy for an
    // interface parameter that prints each call it gets (a stream it hands out prints what is
    // written to it).
    private Object last;

    private Object invoke(String call) throws Exception {
        List<String> tokens = tokenize(call);
        String target = tokens.remove(0);
        if (target.equals("new")) {
            Class<?> type = Class.forName(tokens.remove(0));
            for (java.lang.reflect.Constructor<?> c : type.getDeclaredConstructors()) {
                if (c.getParameterCount() != tokens.size()) {
                    continue;
                }
                Object[] values = new Object[tokens.size()];
                try {
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(tokens.get(i), c.getParameterTypes()[i]);
                    }
                } catch (IllegalArgumentException e) {
                    continue;
                }
                c.setAccessible(true);
                return c.newInstance(values);
            }
            throw new NoSuchMethodException(type.getName() + " constructor with " + tokens.size() + " argument(s)");
        }
        if (target.startsWith("@last.")) {
            return call(last.getClass(), last, target.substring("@last.".length()), tokens);
        }
        String[] chain = target.split("\\(\\)\\.");
        int dot = chain[0].lastIndexOf('.');
        String owner = chain[0].substring(0, dot);
        Class<?> type;
        Object receiver = null;
        try {
            type = Class.forName(owner);
        } catch (ClassNotFoundException e) {
            // "pkg.Class.FIELD.method": the object in a static field, as C#'s GetStatic hands it
            int field = owner.lastIndexOf('.');
            receiver = Class.forName(owner.substring(0, field)).getField(owner.substring(field + 1)).get(null);
            type = receiver.getClass();
        }
        String name = chain[0].substring(dot + 1);
        for (int i = 1; i < chain.length; i++) {
            receiver = call(type, receiver, name, new ArrayList<>());
            type = receiver.getClass();
            name = chain[i];
        }
        return call(type, receiver, name, tokens);
    }

    private Object call(Class<?> type, Object receiver, String name, List<String> args) throws Exception {
        if (receiver == null && !hasStatic(type, name)) {
            // a Kotlin class's static members live on its Companion, as C# reaches them
            for (java.lang.reflect.Field f : type.getDeclaredFields()) {
                if (f.getName().equals("Companion") && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return call(f.getType(), f.get(null), name, args);
                }
            }
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.size()
                        && (receiver != null || Modifier.isStatic(m.getModifiers()))) {
                    methods.add(m);
                }
            }
        }
        for (Method m : methods) {
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), m.getParameterTypes()[i]);
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            m.setAccessible(true);
            return m.invoke(receiver, values);
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.size() + " argument(s)");
    }

    private static boolean hasStatic(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())) {
                    return true;
                }
            }
        }
        return false;
    }

    private Object convert(String arg, Class<?> type) throws Exception {
        if (arg.equals("@activity")) {
            Object current = running.isEmpty()
                    ? RuntimeEnvironment.getApplication() : running.get(running.size() - 1).get();
            if (type.isInstance(current)) {
                return current;
            }
            throw new IllegalArgumentException(arg);
        }
        if (arg.equals("@application") && type.isInstance(RuntimeEnvironment.getApplication())) {
            return RuntimeEnvironment.getApplication();
        }
        if (arg.equals("@last") && type.isInstance(last)) {
            return last;
        }
        if (arg.equals("@proxy") && type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    (proxy, method, params) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("toString") ? "@proxy " + type.getName()
                                    : method.getName().equals("equals") ? proxy == params[0]
                                    : System.identityHashCode(proxy);
                        }
                        System.out.println("PROXY " + method.getName() + " "
                                + (params == null ? "" : java.util.Arrays.deepToString(params)));
                        if (method.getReturnType() == java.io.OutputStream.class) {
                            return new java.io.ByteArrayOutputStream() {
                                @Override
                                public void close() {
                                    System.out.println("PROXY stream closed, written: " + this);
                                }
                            };
                        }
                        Class<?> result = method.getReturnType();
                        return result == boolean.class ? Boolean.FALSE
                                : result.isPrimitive() && result != void.class ? 0 : null;
                    });
        }
        if (arg.equals("null") && !type.isPrimitive()) {
            return null;
        }
        if (type == String.class || type == Object.class || type == CharSequence.class) {
            return arg;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        }
        if (type == float.class || type == Float.class) {
            return Float.parseFloat(arg);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (!arg.equals("true") && !arg.equals("false")) {
                throw new IllegalArgumentException(arg);
            }
            return Boolean.parseBoolean(arg);
        }
        if (type.isAssignableFrom(HashMap.class) && arg.startsWith("{")) {
            JSONObject json = new JSONObject(arg);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key) instanceof String ? json.get(key) : String.valueOf(json.get(key)));
            }
            return map;
        }
        if (type == JSONObject.class && arg.startsWith("{")) {
            return new JSONObject(arg);
        }
        throw new IllegalArgumentException(arg);
    }

    /**
     * The phone itself: "@brand NAME" sets the device brand and maker (Build.BRAND,
     * Build.MANUFACTURER); "@bind ACTION PACKAGE BINDER_CLASS" installs PACKAGE as a system app
     * whose service answers ACTION with a new BINDER_CLASS, as a vendor's system service does;
     * "@battery MICROAMPS MILLIVOLTS PERCENT [TENTHS_C]" sets the battery's current, voltage, level
     * and temperature (25.0 °C if not given).
     */
    private void device(List<String> tokens) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            if (tokens.get(0).equals("@brand")) {
                ReflectionHelpers.setStaticField(Build.class, "BRAND", tokens.get(1));
                ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", tokens.get(1));
                System.out.println("DEVICE brand " + Build.BRAND);
                return;
            }
            if (tokens.get(0).equals("@battery")) {
                BatteryManager battery = app.getSystemService(BatteryManager.class);
                shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, Long.parseLong(tokens.get(1)));
                shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, Long.parseLong(tokens.get(3)));
                app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.parseInt(tokens.get(2)))
                        .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(tokens.get(3)))
                        .putExtra(BatteryManager.EXTRA_SCALE, 100)
                        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                        .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                        .putExtra(BatteryManager.EXTRA_TEMPERATURE, tokens.size() > 4 ? Integer.parseInt(tokens.get(4)) : 250));
                System.out.println("DEVICE battery current " + tokens.get(1) + " uA, " + tokens.get(2) + " mV, " + tokens.get(3) + "%");
                return;
            }
            if (tokens.get(0).equals("@type") || tokens.get(0).equals("@tap")) {
                touch(tokens);
                return;
            }
            String action = tokens.get(1);
            String pkg = tokens.get(2);
            IBinder binder = (IBinder) Class.forName(tokens.get(3)).getDeclaredConstructor().newInstance();
            ComponentName component = new ComponentName(pkg, tokens.get(3));
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(app.getPackageManager()).installPackage(info);
            ResolveInfo resolve = new ResolveInfo();
            resolve.serviceInfo = new ServiceInfo();
            resolve.serviceInfo.packageName = pkg;
            resolve.serviceInfo.name = tokens.get(3);
            resolve.serviceInfo.applicationInfo = info.applicationInfo;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), resolve);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action).setPackage(pkg), component, binder);
            Intent explicit = new Intent(action).setComponent(component);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(explicit, component, binder);
            System.out.println("DEVICE service " + action + " in " + pkg);
        } catch (Exception e) {
            System.out.println("DEVICE FAILED " + e);
        }
    }

    /**
     * The user's finger, on the dialog in front or else the top activity: "@type HINT TEXT" types
     * TEXT into the field showing HINT, "@tap TEXT" taps the view showing TEXT ("@tap X,Y" the
     * point X,Y in pixels when no view shows that). Then the window's texts print as a WINDOW
     * line and a new screen is saved.
     */
    private void touch(List<String> tokens) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View window = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : running.get(running.size() - 1).get().getWindow().getDecorView();
        List<android.widget.TextView> views = new ArrayList<>();
        collectTexts(window, views);
        for (android.widget.TextView view : views) {
            if (tokens.get(0).equals("@type") && tokens.get(1).equals(String.valueOf(view.getHint()))) {
                view.setText(tokens.size() > 2 ? tokens.get(2) : "");
            } else if (tokens.get(0).equals("@tap") && tokens.get(1).equals(view.getText().toString())) {
                view.performClick();
            } else {
                continue;
            }
            List<String> texts = new ArrayList<>();
            for (android.widget.TextView shown : views) {
                texts.add(shown.getText().toString());
            }
            System.out.println("WINDOW " + String.join(" | ", texts));
            screenshot(window, dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "Activity");
            return;
        }
        // a button of a window over the activities, by what it says to the user (its content description)
        for (View floating : floatingWindows()) {
            ArrayList<View> found = new ArrayList<>();
            floating.findViewsWithText(found, tokens.get(1), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            if (tokens.get(0).equals("@tap") && !found.isEmpty()) {
                System.out.println("WINDOW " + floating.getClass().getName());
                screenshot(floating, floating.getClass().getSimpleName());
                found.get(0).performClick();
                return;
            }
        }
        // a point "X,Y" (pixels) of the window in front (over the activities, else the dialog or
        // the top activity), where something is drawn; its screen is saved before and once it has
        // redrawn after
        Matcher point = Pattern.compile("(\\d+),(\\d+)").matcher(tokens.get(1));
        if (tokens.get(0).equals("@tap") && point.matches()) {
            View front = floatingWindows().isEmpty() ? window : floatingWindows().get(0);
            // the frame the user sees and taps (Robolectric draws no frame by itself)
            screenshot(front, front.getClass().getSimpleName());
            long now = SystemClock.uptimeMillis();
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action,
                        Integer.parseInt(point.group(1)), Integer.parseInt(point.group(2)), 0);
                front.dispatchTouchEvent(event);
                event.recycle();
            }
            System.out.println("WINDOW " + front.getClass().getName() + " tapped at " + tokens.get(1));
            new android.os.Handler(Looper.getMainLooper()).postDelayed(
                    () -> screenshot(front, front.getClass().getSimpleName()), 500);
            return;
        }
        System.out.println("DEVICE FAILED no view shows " + tokens.get(1));
    }

    private static void collectTexts(View view, List<android.widget.TextView> texts) {
        if (view instanceof android.widget.TextView && view.isShown()) {
            texts.add((android.widget.TextView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Splits on spaces, keeping "quoted strings" and {json objects} whole. */
    private static List<String> tokenize(String call) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (char c : call.trim().toCharArray()) {
            if (c == '"' && depth == 0) {
                quoted = !quoted;
                continue;
            }
            if (!quoted && c == '{') {
                depth++;
            } else if (!quoted && c == '}') {
                depth--;
            }
            if (c == ' ' && !quoted && depth == 0) {
                if (current.length() > 0) {
                    tokens.add(current.toString());
                    current.setLength(0);
                }
                continue;
            }
            current.append(c);
        }
        if (current.length() > 0) {
            tokens.add(current.toString());
        }
        return tokens;
    }

    private static String describe(Object value) {
        if (value instanceof Context) {
            return value.getClass().getName();
        }
        if (value != null && value.getClass().isArray()) {
            // an array's contents, as [1, 2] (nested arrays too)
            String contents = java.util.Arrays.deepToString(new Object[]{value});
            return contents.substring(1, contents.length() - 1);
        }
        return String.valueOf(value);
    }
}
