package com.mobile.legends.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * What the phone around the app does, for start.sh calls: e.g.
 * 'com.mobile.legends.host.Phone.location network 31.23 121.47' turns on a location provider,
 * grants the location permission and gives the provider a fix.
 */
public class Phone {
    /** 'com.mobile.legends.host.Phone.account NAME' adds a Google account to the phone. */
    public static void account(String name) {
        PlayServices.addAccount(name);
    }

    public static void location(String provider, double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(provider, true);
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Decodes a first bitmap from a file, on the main thread: Robolectric's native graphics must meet
     * its first file decode there, as on a worker thread it cannot find its Java classes (the NIO
     * buffers) and aborts the JVM.
     */
    public static void decodeFirstBitmap() {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "first.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        android.graphics.BitmapFactory.decodeFile(file.getPath());
        file.delete();
    }

    /**
     * The app's process has this pid, as a phone's process has one (Robolectric's is 0): the live
     * player's windows act only while their render process is alive.
     */
    public static void pid(int pid) {
        org.robolectric.shadows.ShadowProcess.setPid(pid);
        for (android.app.ActivityManager.RunningAppProcessInfo process : RuntimeEnvironment.getApplication()
                .getSystemService(android.app.ActivityManager.class).getRunningAppProcesses()) {
            process.pid = pid;
        }
    }

    /** The user has granted the app a runtime permission, e.g. android.permission.RECORD_AUDIO. */
    public static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /**
     * Play services delivers a high-priority FCM data message to the app:
     * 'com.mobile.legends.host.Phone.push {"title":"Daily reward","body":"Come back"}' broadcasts
     * it to the app's c2dm receiver as Play services does (in the foreground, as a high-priority one).
     */
    public static void push(org.json.JSONObject data) throws org.json.JSONException {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("from", "0").putExtra("google.message_id", "0:" + System.currentTimeMillis())
                .putExtra("google.sent_time", System.currentTimeMillis())
                .putExtra("google.delivered_priority", "high").putExtra("google.original_priority", "high");
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.putExtra(key, data.getString(key));
        }
        app.sendBroadcast(message);
    }

    /**
     * Grants the permissions of the app's manifest that the platform defines as normal (its
     * framework manifest's protection level), as a phone grants them at install; runtime ones wait
     * for the user.
     */
    public static void installPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.util.Set<String> normal = new java.util.HashSet<>();
        android.content.res.XmlResourceParser framework = android.content.res.Resources.getSystem().getAssets()
                .openXmlResourceParser("AndroidManifest.xml");
        try {
            while (framework.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
                if ("permission".equals(framework.getName()) && framework.getEventType() == org.xmlpull.v1.XmlPullParser.START_TAG
                        && (framework.getAttributeIntValue(ANDROID, "protectionLevel", 0) & PermissionInfo.PROTECTION_MASK_BASE)
                        == PermissionInfo.PROTECTION_NORMAL) {
                    normal.add(framework.getAttributeValue(ANDROID, "name"));
                }
            }
        } finally {
            framework.close();
        }
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        for (String permission : requested == null ? new String[0] : requested) {
            if (normal.contains(permission)) {
                grant(permission);
            }
        }
    }

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** Permissions the user refuses when the app asks for them (the user allows all others). */
    private static final java.util.Set<String> refused = new java.util.HashSet<>();

    /** 'com.mobile.legends.host.Phone.refuse android.permission.RECORD_AUDIO': the user refuses it when asked. */
    public static void refuse(String permission) {
        refused.add(permission);
    }

    /**
     * The system's permission prompts among the activities the app started for a result: the
     * user answers each (allowing, unless refused), and the answer reaches the activity that asked.
     */
    public static void answerPermissionPrompts(List<Intent> started, List<ShadowActivity.IntentForResult> forResult, Activity caller) {
        for (ShadowActivity.IntentForResult request : forResult) {
            if (!REQUEST_PERMISSIONS.equals(request.intent.getAction()) || caller == null) {
                continue;
            }
            started.removeIf(request.intent::filterEquals);
            String[] names = request.intent.getStringArrayExtra(PERMISSION_NAMES);
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                results[i] = refused.contains(names[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    grant(names[i]);
                }
                System.out.println("START permission " + names[i] + (results[i] == 0 ? " allowed" : " refused") + " by the user");
            }
            Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results);
            shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, answer);
        }
    }

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * Another app on the phone binds a service of this app, as the game space binds the resource
     * services: 'com.mobile.legends.host.Phone.bind com.privotix.unityplugin.res.ResPreDownloadService'
     * returns the binder it is handed (then '@last.method ...' calls it as that app would).
     */
    public static IBinder bind(String service) {
        Application app = RuntimeEnvironment.getApplication();
        IBinder[] bound = new IBinder[1];
        app.bindService(new Intent().setClassName(app.getPackageName(), service), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }

    /**
     * The user allows screen capture in the system's prompt: the prompt's result, holding the
     * system's media projection token (a valid projection that takes any virtual display).
     */
    public static Intent screenCaptureAllowed() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? token
                            : method.getName().equals("applyVirtualDisplayFlags") ? args[0]
                            : type == boolean.class ? Boolean.TRUE
                            : type == int.class ? 0 : null;
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /**
     * 'com.mobile.legends.host.Phone.screenshot': the user presses the phone's screenshot keys: the
     * window in front is saved as a PNG under Pictures/Screenshots and added to the media store.
     */
    public static android.net.Uri screenshot() throws java.io.IOException {
        java.util.List<android.view.View> windows = windows();
        android.view.View front = windows.get(windows.size() - 1);
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(Math.max(1, front.getWidth()),
                Math.max(1, front.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        front.draw(new android.graphics.Canvas(image));
        // the phone's clock as the screenshot listener reads it (the runner leaves it uninstrumented)
        long now = System.currentTimeMillis();
        String name = "Screenshot_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(now) + ".png";
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "Screenshots");
        folder.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(folder, name))) {
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        row.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES + "/Screenshots/");
        row.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        row.put(MediaStore.Images.ImageColumns.WIDTH, image.getWidth());
        row.put(MediaStore.Images.ImageColumns.HEIGHT, image.getHeight());
        row.put(MediaStore.Images.ImageColumns.DATE_ADDED, now / 1000);
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * The script of a page the app shows calls the page's JavaScript interface, as Robolectric's
     * WebViews run no script: 'com.mobile.legends.host.Phone.script LiveBridge onChangePageType 1'
     * (the argument as the method takes it: a number, true/false or text).
     */
    public static Object script(String bridge, String method, String argument) throws Exception {
        for (android.view.View window : windows()) {
            for (android.webkit.WebView page : pages(window, new java.util.ArrayList<>())) {
                Object target = shadowOf(page).getJavascriptInterface(bridge);
                for (java.lang.reflect.Method call : target == null ? new java.lang.reflect.Method[0] : target.getClass().getMethods()) {
                    if (call.getName().equals(method) && call.getParameterCount() == 1) {
                        Class<?> type = call.getParameterTypes()[0];
                        return call.invoke(target, type == int.class ? Integer.valueOf(argument)
                                : type == boolean.class ? Boolean.valueOf(argument) : argument);
                    }
                }
            }
        }
        throw new IllegalStateException("no page shows the interface " + bridge + " with " + method);
    }

    /**
     * The page a web view shows loads over the phone's network, as Robolectric's WebViews fetch
     * nothing: its last URL is fetched and each redirect handed to the view's WebViewClient (as a
     * WebView does), until the client takes a URL over or a page answers. E.g. the sign-in page
     * of VK's SDK: 'com.mobile.legends.host.Phone.browse'.
     */
    public static void browse() throws Exception {
        for (android.view.View window : windows()) {
            for (android.webkit.WebView page : pages(window, new java.util.ArrayList<>())) {
                android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
                String url = shadowOf(page).getLastLoadedUrl();
                if (client == null || url == null || !url.startsWith("http")) {
                    continue;
                }
                client.onPageStarted(page, url, null);
                for (int redirects = 0; redirects < 10; redirects++) {
                    java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                    connection.setInstanceFollowRedirects(false);
                    String next = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
                    connection.disconnect();
                    if (next == null) {
                        client.onPageFinished(page, url);
                        break;
                    }
                    url = new java.net.URL(new java.net.URL(url), next).toString();
                    if (client.shouldOverrideUrlLoading(page, url)) {
                        break;
                    }
                }
                return;
            }
        }
        throw new IllegalStateException("no web view shows a page");
    }

    /**
     * The phone's network points NAMES at ADDRESS: the hosts file that the JVM resolves through
     * (jdk.net.hosts.file, set by start.sh and the tests' argLine), whose earlier lines for them go.
     */
    public static void hosts(String address, String... names) throws java.io.IOException {
        java.nio.file.Path file = java.nio.file.Paths.get(System.getProperty("jdk.net.hosts.file"));
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (String line : java.nio.file.Files.readAllLines(file)) {
            if (java.util.Collections.disjoint(java.util.Arrays.asList(line.trim().split("\\s+")), java.util.Arrays.asList(names))) {
                lines.add(line);
            }
        }
        lines.add(address + " " + String.join(" ", names));
        java.nio.file.Files.write(file, lines);
    }

    /** The app's windows (activities', dialogs' and those added over them), the one in front last. */
    static java.util.List<android.view.View> windows() {
        org.robolectric.shadows.ShadowWindowManagerImpl manager = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class));
        return manager.getViews();
    }

    private static java.util.List<android.webkit.WebView> pages(android.view.View view, java.util.List<android.webkit.WebView> found) {
        if (view instanceof android.webkit.WebView) {
            found.add((android.webkit.WebView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                pages(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
