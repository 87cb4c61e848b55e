package com.welteren.browser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Proxy activity that receives redirect returns from the browser.
 *
 * <p>It captures the incoming URL, dispatches it to Unity via
 * {@link CustomTabManager#dispatchCallback} with
 * {@link CustomTab#ACTION_REDIRECT}, and requests the
 * {@link CustomTabActivity} to close itself.
 *
 * <p>Flow:
 * <ol>
 *   <li>{@link #onCreate} captures the URL and dispatches it</li>
 *   <li>{@link #notifyCustomTabToClose} starts {@link CustomTabActivity}
 *       for result with the redirect action</li>
 *   <li>When that returns with a cancelled result, {@link #onActivityResult}
 *       broadcasts {@link #ACTION_REDIRECT} and waits for
 *       {@link #ACTION_DESTROY} to finish itself</li>
 * </ol>
 */
public class RedirectActivity extends Activity {

    private static final String TAG = "RedirectActivity";
    /**
     * onActivityResult does not check this code.
     */
    private static final int REQUEST_CODE_CLOSE = 1001;

    /** Action used to start {@link CustomTabActivity} and broadcast to its
     *  redirect receiver. */
    static final String ACTION_REDIRECT =
            RedirectActivity.class.getName() + ".REDIRECT";

    /** Broadcast action that finishes this activity. */
    static final String ACTION_DESTROY =
            RedirectActivity.class.getName() + ".DESTROY";

    private BroadcastReceiver mCloseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // gather the redirect URL
        String callbackUrl = resolveCallbackUrl();
        Log.d(TAG, "onCreate: callbackUrl=" + callbackUrl);

        // dispatch to Unity
        CustomTabManager.dispatchCallback(CustomTab.ACTION_REDIRECT, callbackUrl);

        // ask the Custom Tab to close
        notifyCustomTabToClose();
    }

    /**
     * Resolves the redirect URL from the incoming intent data or the
     * {@code params} extra.
     */
    private String resolveCallbackUrl() {
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }

        // Prefer intent data
        String data = intent.getDataString();
        // The data URI wins over the params extra. An intent with neither yields an empty string,
        // which is still dispatched.
        if (data != null) {
            return data;
        }

        // Fallback to params key
        String params = intent.getStringExtra("params");
        return params != null ? params : "";
    }

    /**
     * Starts {@link CustomTabActivity} for result with the redirect action,
     * which makes it finish.
     */
    private void notifyCustomTabToClose() {
        // If no CustomTabActivity is in the task, this creates one, and it finishes at once on the
        // redirect action.
        Intent closeIntent = new Intent(this, CustomTabActivity.class);
        closeIntent.setAction(ACTION_REDIRECT);
        closeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Starting for a result is what turns CustomTabActivity's finish() into an
        // onActivityResult call here.
        startActivityForResult(closeIntent, REQUEST_CODE_CLOSE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CustomTabActivity never calls setResult, so its finish always arrives here as
        // RESULT_CANCELED.
        if (resultCode == Activity.RESULT_CANCELED) {
            // notify the Custom Tab, then wait for the destroy broadcast
            Intent doneIntent = new Intent(ACTION_REDIRECT);
            // The only sender of ACTION_DESTROY in this package is CustomTabActivity, and only on
            // its refresh action.
            LocalBroadcastManager.getInstance(this).sendBroadcast(doneIntent);

            mCloseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    mCloseReceiver,
                    new IntentFilter(ACTION_DESTROY));
        }
    }

    @Override
    protected void onDestroy() {
        // Null unless a cancelled result arrived, since only then is anything registered.
        if (mCloseReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
            } catch (Exception e) {
                Log.w(TAG, "onDestroy unregisterReceiver: " + e.getMessage());
            }
            mCloseReceiver = null;
        }
        super.onDestroy();
    }
}
