package com.welteren.browser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Proxy activity that opens a URL in a Chrome Custom Tab.
 *
 * <p>Behavior flow:
 * <ol>
 *   <li>{@link #onCreate} receives a URL via the {@code mlcustomtab_url} intent extra</li>
 *   <li>Launches Chrome Custom Tabs via {@link CustomTabsIntent}</li>
 *   <li>Registers a {@link BroadcastReceiver} for the redirect action
 *       ({@link RedirectActivity#ACTION_REDIRECT}) to close itself</li>
 *   <li>On {@link #onResume}, if returning without redirect, finishes itself</li>
 *   <li>On {@link #onNewIntent}, if refresh or redirect action received, finishes itself</li>
 * </ol>
 */
public class CustomTabActivity extends Activity {

    private static final String TAG = "CustomTabActivity";

    static final String ACTION_REFRESH =
            CustomTabActivity.class.getName() + ".REFRESH";

    private BroadcastReceiver mRedirectReceiver;

    /**
     * Decides whether onResume finishes the activity.
     * Set to false right after the Custom Tab is launched in onCreate,
     * reset to true after every onResume.
     */
    private boolean mShouldCloseOnResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If launched via redirect scheme intent, just finish
        if (RedirectActivity.ACTION_REDIRECT.equals(getIntent().getAction())) {
            finish();
            return;
        }

        // On recreation from saved state, the tab is not relaunched and no receiver is registered.
        // The flag stays true, so the next onResume finishes the activity.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra(CustomTabManager.EXTRA_URL);
            if (url == null || url.isEmpty()) {
                Log.e(TAG, "onCreate: url is null or empty, finishing");
                finish();
                return;
            }

            launchCustomTab(url);
            registerRedirectReceiver();
            // skip closing on the onResume that follows creation
            mShouldCloseOnResume = false;
        }
    }

    // ------------------------------------------------------------------
    // Custom Tab launching
    // ------------------------------------------------------------------

    private void launchCustomTab(String url) {
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(this, Uri.parse(url));
            Log.d(TAG, "launchCustomTab: " + url);
        } catch (Exception e) {
            Log.e(TAG, "launchCustomTab failed: " + e.getMessage(), e);
            // fallback: open in browser
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e2) {
                Log.e(TAG, "fallback browser also failed: " + e2.getMessage(), e2);
            }
            // A failed launch still returns to onCreate, which registers the receiver afterwards.
            finish();
        }
    }

    // ------------------------------------------------------------------
    // Redirect receiver registration
    // ------------------------------------------------------------------

    private void registerRedirectReceiver() {
        mRedirectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // bring self to front with the refresh action so onNewIntent closes us
                Intent refresh = new Intent(CustomTabActivity.this, CustomTabActivity.class);
                refresh.setAction(ACTION_REFRESH);
                // CLEAR_TOP with SINGLE_TOP pops whatever sits above this activity in the task and
                // delivers the intent to onNewIntent on this instance instead of creating a new
                // one.
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(refresh);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRedirectReceiver,
                new IntentFilter(RedirectActivity.ACTION_REDIRECT));
    }

    // ------------------------------------------------------------------
    // Intent lifecycle
    // ------------------------------------------------------------------

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ACTION_REFRESH.equals(intent.getAction())) {
            // destroy the redirect proxy, then finish ourselves
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent(RedirectActivity.ACTION_DESTROY));
            unregisterAndFinish();
        } else if (RedirectActivity.ACTION_REDIRECT.equals(intent.getAction())) {
            unregisterAndFinish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back here with the flag still true means the user left the tab without a
        // redirect.
        if (mShouldCloseOnResume) {
            unregisterAndFinish();
        }
        // reset for next round
        mShouldCloseOnResume = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRedirectReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRedirectReceiver);
            mRedirectReceiver = null;
        }
        // Every finish path sends ACTION_CLOSE, including the early exits in onCreate and the
        // launch-failure path, so Unity may get a close right after a redirect.
        CustomTabManager.dispatchCallback(CustomTab.ACTION_CLOSE, "");
    }

    // ------------------------------------------------------------------
    // Cleanup
    // ------------------------------------------------------------------

    private void unregisterAndFinish() {
        // The null check makes a second call harmless, since onNewIntent and onResume can both get
        // here.
        if (mRedirectReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mRedirectReceiver);
            } catch (Exception e) {
                Log.w(TAG, "unregisterReceiver: " + e.getMessage());
            }
            mRedirectReceiver = null;
        }
        finish();
    }
}
