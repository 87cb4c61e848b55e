// Stand-in for the maker's account SDK (a sign-in service, not rebuilt), with the members that
// MobaGameGSDKManager looks up. Its privacy prompt and its login are plain dialogs whose buttons
// are the user's answer (agree / decline; sign in as guest / cancel). Consent and a guest account,
// made once on the device with a generated token and user id, are kept in its preferences; every
// user counts as verified. The device id and the channels are the app's own (AppInfo).
package com.welteren.gsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;
import com.welteren.gsdk.base.IGSDKCallback;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.UUID;

public class GSDKImpl {
    private static final String TAG = "GSDKImpl";
    private static final GSDKImpl sInstance = new GSDKImpl();
    private boolean mInitialized;

    public static GSDKImpl getInstance() {
        return sInstance;
    }

    private static SharedPreferences prefs() {
        return AppInfo.getApplicationContext().getSharedPreferences("gsdk_account", Context.MODE_PRIVATE);
    }

    public boolean isAgreedPrivacyProtection() {
        return prefs().getBoolean("privacy_agreed", false);
    }

    public String GetChannelOp(Context context) {
        return AppInfo.getChannel();
    }

    public String GetChannel(Context context) {
        return AppInfo.getChannel();
    }

    public String GetDeviceId() {
        return AppInfo.getAppUUID(null);
    }

    public void openPrivacyProtection(final Activity activity, final IGSDKCallback callback) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle("Privacy protection")
                .setMessage("Agree to the privacy policy to play.")
                .setPositiveButton("Agree", (dialog, which) -> {
                    prefs().edit().putBoolean("privacy_agreed", true).apply();
                    answer(callback, "onSuccess", "result", "true");
                })
                .setNegativeButton("Decline", (dialog, which) -> answer(callback, "onSuccess", "result", "false"))
                .show());
    }

    public void init(Application application) {
        mInitialized = true;
        Log.d(TAG, "init " + application.getPackageName());
    }

    public String initState() {
        return mInitialized ? "ok" : "not initialized";
    }

    public void login(final Activity activity, final IGSDKCallback callback) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle("Sign in")
                .setPositiveButton("Sign in as guest", (dialog, which) -> loginNoUI(activity, callback))
                .setNegativeButton("Cancel", (dialog, which) ->
                        answer(callback, "onFailure", "errorCode", "-1", "errorMsg", "login cancelled"))
                .show());
    }

    /** Signs in the device's guest account, made on its first sign-in. */
    public void loginNoUI(Activity activity, IGSDKCallback callback) {
        SharedPreferences prefs = prefs();
        if (!prefs.contains("guest_user_id")) {
            prefs.edit().putString("guest_user_id", String.valueOf(1 + new SecureRandom().nextInt(Integer.MAX_VALUE)))
                    .putString("guest_token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        HashMap<String, Object> extraData = new HashMap<>();
        extraData.put("userId", prefs.getString("guest_user_id", ""));
        extraData.put("isGuest", true);
        extraData.put("userType", 1);
        extraData.put("identityType", "guest");
        HashMap<String, Object> result = new HashMap<>();
        result.put("resultFunc", "onSuccess");
        result.put("accessToken", prefs.getString("guest_token", ""));
        result.put("extraData", extraData);
        callback.onResult(result);
    }

    public void hasVerified(Activity activity, IGSDKCallback callback) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("resultFunc", "onSuccess");
        result.put("isVerify", true);
        result.put("isNeedParentVerify", false);
        callback.onResult(result);
    }

    /** No account can be switched or signed out here, so its status never changes. */
    public void onAccountStatusChangedListener(Activity activity) {
        Log.d(TAG, "onAccountStatusChangedListener " + activity);
    }

    /** The dialogs start no activity, so no result is theirs. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    private static void answer(IGSDKCallback callback, String resultFunc, String... keysAndValues) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("resultFunc", resultFunc);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            result.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        callback.onResult(result);
    }
}
