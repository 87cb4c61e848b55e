package com.welteren.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Internal manager that checks CT availability and launches
 * {@link CustomTabActivity}.
 */
public final class CustomTabManager {

    private static final String TAG = "CustomTabManager";

    static final String EXTRA_URL = "mlcustomtab_url";

    // no instances
    private CustomTabManager() {
    }

    /**
     * Checks whether Chrome Custom Tabs are available on this device.
     *
     * @param activity Current foreground Activity.
     * @return {@code true} if a CT-capable browser package is installed.
     */
    public static boolean isCustomTabAvailable(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            // With no package list, the library picks among installed handlers. A null result
            // means none supports Custom Tabs.
            String pkg = CustomTabsClient.getPackageName(activity, null);
            boolean available = pkg != null;
            Log.d(TAG, "isCustomTabAvailable: available=" + available
                    + ", package=" + pkg);
            return available;
        } catch (Exception e) {
            Log.e(TAG, "isCustomTabAvailable failed: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Launches a {@link CustomTabActivity} with the given URL.
     * The activity will open the URL in a Chrome Custom Tab.
     *
     * @param activity Current foreground Activity.
     * @param url      URL to open in Custom Tab.
     */
    static void launch(Activity activity, String url) {
        // On any start failure this falls back to a plain ACTION_VIEW. No CustomTabActivity exists
        // on that path, so Unity never gets ACTION_CLOSE.
        try {
            Intent intent = new Intent(activity, CustomTabActivity.class);
            intent.putExtra(EXTRA_URL, url);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "launch failed: " + e.getMessage(), e);
            // fallback: try opening URL in any browser
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(browserIntent);
            } catch (Exception e2) {
                Log.e(TAG, "fallback launch also failed: " + e2.getMessage(), e2);
            }
        }
    }

    /**
     * Delegates callback dispatching to {@link CustomTab#sendCallback}.
     */
    static void dispatchCallback(String action, String callbackInfo) {
        // Only callbackInfo reaches Unity as the message payload. The action is used only in the
        // log line when the callback is dropped.
        CustomTab.sendCallback(action, callbackInfo);
    }
}
