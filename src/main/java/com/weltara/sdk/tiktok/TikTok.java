/*
 * Wraps the TikTok Open SDK in a lazily created singleton that logs users in with PKCE
 * authorization and shares images or videos. init must run first: it keeps the Activity and client
 * key and builds the SDK's AuthApi and ShareApi, and share refuses to run until init has
 * succeeded. authorize and share each store a listener and hand a request to the SDK. The result
 * comes back later as an Intent, which the host passes to handleAuthResponse or handleShare. The
 * private dispatch helpers call the stored listener, swallow anything it throws, and then clear
 * it, so a stored listener is called at most once.
 */
package com.weltara.sdk.tiktok;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tiktok.open.sdk.auth.AuthApi;
import com.tiktok.open.sdk.auth.AuthRequest;
import com.tiktok.open.sdk.auth.AuthResponse;
import com.tiktok.open.sdk.auth.utils.PKCEUtils;
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil;
import com.tiktok.open.sdk.share.Format;
import com.tiktok.open.sdk.share.MediaType;
import com.tiktok.open.sdk.share.ShareApi;
import com.tiktok.open.sdk.share.ShareRequest;
import com.tiktok.open.sdk.share.ShareResponse;
import com.tiktok.open.sdk.share.model.Anchor;
import com.tiktok.open.sdk.share.model.BetaFeatures;
import com.tiktok.open.sdk.share.model.LandOption;
import com.tiktok.open.sdk.share.model.MediaContent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TikTok
{
    private static final String TAG = "TikTok";

    /**
     * State strings sent with the requests; handleAuthResponse rejects any auth response whose
     * state differs from AUTH_STATE.
     */
    private static final String SHARE_STATE = "TikTok_Share_Mobaplugin";
    private static final String AUTH_STATE = "TikTok_Auth_Mobaplugin";
    /**
     * Goes into the auth request and is passed again when parsing the response, so both uses see
     * the same value; getRedirectUri returns it.
     */
    private static final String REDIRECT_URL = "https://applink.mobilelegends.com/ttoauthresponse/";

    /**
     * Most log calls are gated on this flag; the Log.d lines in handleAuthResponse are not.
     */
    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * Receives the outcome of authorize; the code passed to onSucceeded pairs with the verifier
     * from getCodeVerifier in the PKCE token exchange.
     */
    public interface LoginEventListener {
        void onSucceeded(String code);
        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static TikTok getInstance() {
        if (mInstance == null) {
            mInstance = new TikTok();
        }
        return mInstance;
    }

    /**
     * Only the first successful call takes effect; later calls log a warning and return. An empty
     * key returns before anything is stored, so init can be retried. If building either API
     * throws, mIsInitialized stays false even though mClientKey, and possibly mActivity, are
     * already set.
     */
    public void init(Activity activity, String clientKey) {
        if (mIsInitialized) {
            if (mDebug) {
                Log.w(TAG, "init, initialized");
            }
            return;
        }

        if (TextUtils.isEmpty(clientKey)) {
            if (mDebug) {
                Log.e(TAG, "init, clientKey is null or empty");
            }
            return;
        }
        mClientKey = clientKey;

        try {
            // authApi
            mActivity = activity;
            mAuthApi = new AuthApi(mActivity);

            // shareApi
            String advertisingId = "";
            // Looks up an advertising ID through reflection on a static no-argument method. Any
            // failure, such as a missing class or method or a non-String result, is caught and
            // leaves the ID empty. Results of "" and "none" are also treated as absent.
            try {
                Class<?> clazz = Class.forName("com.privotix.unityplugin.device.DeviceUtil");
                Method getAdvertisingID = clazz.getDeclaredMethod("getAdvertisingID");
                Object result = getAdvertisingID.invoke(null);
                if (result != null && !"".equals(result) && !"none".equals(result)) {
                    advertisingId = (String) result;
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "init, gaid is null or empty");
                }
            }
            
            // The region is the default locale's country code, such as "US" for en_US, and is
            // empty when the locale has no country.
            mShareApi = new ShareApi(
                activity,
                Locale.getDefault().getCountry(),
                advertisingId
                );
            // Set only after both APIs are built, so a throw in either constructor leaves the
            // object uninitialized.
            mIsInitialized = true;
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "init, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Reports false until init has stored an Activity.
     */
    public boolean isAppInstalled() {
        if (mActivity != null) {
            return TikTokAppCheckUtil.INSTANCE.isTikTokAppInstalled(mActivity);
        }
        return false;
    }

    /**
     * Treats share support as the same thing as the app being installed; no version check is made.
     */
    public boolean isAppSupportShare() {
        return isAppInstalled();
    }

    /**
     * Returns the verifier from the latest authorize call, or null if authorize has not run on
     * this instance. The same value is persisted under SP_KEY_CODE_VERIFIER.
     */
    public String getCodeVerifier() {
        return mCurCodeVerifier;
    }

    /**
     * The listener is stored before validation, so even early failures reach it through
     * onShareFailed, with error code -1 and sub-code 20001. The JSON needs shareType and
     * sharePaths, and any non-zero shareType means video. A missing key throws inside the main try
     * and is reported the same way.
     */
    public void share(String parametersJson, ShareEventListener listener) {
        mShareListener = listener;

        if (!mIsInitialized) {
            if (mDebug) {
                Log.e(TAG, "share, not initialized");
            }

            onShareFailed(-1, "not initialized", 20001);

            return;
        }
        if (TextUtils.isEmpty(parametersJson)) {
            if (mDebug) {
                Log.e(TAG, "share, parametersJson is null or empty");
            }

            onShareFailed(-1, "parametersJson is null or empty", 20001);

            return;
        }

        // parametersJson
        JSONObject parameters = null;
        try {
            parameters = new JSONObject(parametersJson);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "share, parameters Throwable: " + e.toString());
            }

            onShareFailed(-1, "parameters Throwable: " + e.toString(), 20001);

            return;
        }

        try {
            // medias
            int shareType = parameters.getInt("shareType"); // 类型 0:图片，1:视频
            String sharePath = parameters.getString("sharePaths"); // 路径
            // For example, "a.jpg;b.jpg" gives two paths. A trailing semicolon adds no entry
            // because String.split drops trailing empty strings, but "a.jpg;;b.jpg" yields an
            // empty middle path.
            List<String> splitPaths = Arrays.asList(sharePath.split(";"));

            // media
            ArrayList<String> medias = new ArrayList<String>();
            for (Iterator iter = splitPaths.iterator(); iter.hasNext();) {
                String f = (String) iter.next();
                // Each path becomes a URI string, and read permission is granted before the SDK
                // sees it.
                medias.add(getFileUri(f));
            }

            // MediaType
            MediaType mediaType = shareType == 0 ? MediaType.IMAGE : MediaType.VIDEO;

            // MediaContent
            MediaContent mediaContent = new MediaContent(mediaType, medias);

            // Format
            Format mFormat = Format.DEFAULT;

            // BetaFeatures
            Anchor anchor = null;
            String extra = null;
            ArrayList<String> hashTags = new ArrayList<String>();
            BetaFeatures betaFeatures = null;
            // anchor and extra are parsed in their own try block, so a bad value drops only these
            // optional features instead of failing the whole share.
            try {
                // anchor
                if (parameters.has("anchorSourceType")) {
                    String sourceType = parameters.getString("anchorSourceType");
                    anchor = new Anchor(0, null, null, sourceType);
                    betaFeatures = new BetaFeatures();
                }

                // extra
                if (parameters.has("extra")) {
                    extra = parameters.getString("extra");
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "share, add anchor, Throwable: " + e.toString());
                }
            }

            // hashTags may hold an actual JSON array or a string, because getString turns either
            // into text, which is then parsed as an array. Example: ["fun","","game"] adds fun and
            // game, since blanks fall to optString's empty default and are skipped. A value of
            // "fun" does not parse as an array and is added whole as one tag.
            try {
                // hashTags
                if (parameters.has("hashTags")) {
                    String tagStr = parameters.getString("hashTags");
                    JSONArray jsonArr = null;
                    try {
                        jsonArr = new JSONArray(tagStr);
                    } catch (Throwable e) {}
                    
                    if (jsonArr != null) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            String tag = jsonArr.optString(i, "");
                            if (tag != null && !tag.equals("")) {
                                hashTags.add(tag);
                            }
                        }
                    } else {
                        hashTags.add(tagStr);
                    }
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "share, add hashTags, Throwable: " + e.toString());
                }
            }

            // Beta features are built whenever an anchor, a non-empty extra or at least one tag is
            // present; otherwise null is passed to the request.
            if (anchor != null || !TextUtils.isEmpty(extra) || hashTags.size() > 0) {
                String landOption = "";
                // Looks up the app's app_name string resource by name. getIdentifier returns 0
                // when it is absent, which leaves the label empty.
                try {
                    // game name
                    int resId = mActivity.getResources().getIdentifier("app_name", "string", mActivity.getPackageName());
                    if (resId != 0) {
                        landOption = mActivity.getResources().getString(resId);
                    }
                } catch (Throwable e) {
                    if (mDebug) {
                        Log.e(TAG, "share, app_name not found, Throwable: " + e.toString());
                    }
                }

                betaFeatures = new BetaFeatures(
                    hashTags,
                    anchor,
                    extra,
                    null,
                    null,
                    null,
                    null,
                    shareType == 0,
                    mIsInitialized,
                    LandOption.DEFAULT, // landoption
                    landOption, // game name
                    0,
                    "",
                    "",
                    null
                    );
            }

            // ShareRequest
            ShareRequest request = new ShareRequest(
                mClientKey, 
                mediaContent, 
                mFormat, 
                mActivity.getPackageName(), 
                "com.weltara.sdk.tiktok.TikTokEntryActivity", 
                SHARE_STATE, 
                betaFeatures,
                null
                );

            // Hands the request to the SDK, which returns nothing here; the outcome arrives later
            // through handleShare.
            mShareApi.share(request);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "share, Throwable: " + e.toString());
            }

            onShareFailed(-1, "Throwable: " + e.toString(), 20001);
        }
    }

    /**
     * Get uri for sharing
     * 
     * @param activity the activity to share the file from
     * @param file the file to share
     *
     * @return file uri
     */
    public static Uri getFileUri(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Needs mActivity from init. A read grant applies to one URI and one receiving package, so
     * each of the two packages gets its own call.
     */
    public String getFileUri(String path) {
        final File file = new File(path);
        Uri uri = getFileUri(mActivity, file);

        // let the TikTok apps read the shared file
        mActivity.grantUriPermission("com.zhiliaoapp.musically", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.grantUriPermission("com.ss.android.ugc.trill", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return uri.toString();
    }

    /**
     * Each call generates a fresh PKCE verifier, keeps it in memory and persists it with apply, an
     * asynchronous write, so it can still be read back after a restart. The request asks for the
     * user.info.basic and video.list scopes with language "en". Any exception in this method is
     * only logged and the listener is not notified.
     */
    public void authorize(LoginEventListener listener) {
        mLoginListener = listener;
        try {
            if (mSp == null) {
                // Opened on the first authorize call in private mode (0).
                mSp = mActivity.getSharedPreferences(SP_TikTok, 0);
            }

            mCurCodeVerifier = PKCEUtils.INSTANCE.generateCodeVerifier();
            mSp.edit().putString(SP_KEY_CODE_VERIFIER, mCurCodeVerifier).apply();

            AuthRequest request = new AuthRequest(
                mClientKey,
                "user.info.basic,video.list",
                REDIRECT_URL,
                mCurCodeVerifier,
                AUTH_STATE,
                "en"
            );

            // Logins with TikTok.
            mAuthApi.authorize(request, AuthApi.AuthMethod.TikTokApp);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "authorize, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Turns the redirect Intent into one listener callback. Codes -30001 to -30004 are local: a
     * null intent, an unparseable response, a state mismatch with no SDK error, and an exception
     * while parsing. A state mismatch that carries a non-zero SDK error code passes that code
     * through instead.
     */
    public void handleAuthResponse(Intent intent) {
        if (intent == null) {
            onLoginFailed(-30001, "Handle auth response Intent is null");
            return;
        }

        try {
            AuthResponse authResponse = mAuthApi.getAuthResponseFromIntent(intent, REDIRECT_URL);
            if (authResponse == null) {
                onLoginFailed(-30002, "Handle auth response is null");
                return;
            }
            
            Log.d(TAG, "handleAuthResponse state:" + authResponse.getState());
            // Example: a response without AUTH_STATE and with error code 7 reaches onFailed(7,
            // msg); the same response with code 0 becomes -30003.
            if (!AUTH_STATE.equals(authResponse.getState())) {
                String errorMsg = authResponse.getErrorMsg();
                int errorCode = authResponse.getErrorCode();
                Log.d(TAG, "handleAuthResponse errorCode:" + errorCode + " errorMsg:" + errorMsg);
                if (errorCode != 0) {
                    onLoginFailed(errorCode, errorMsg);
                } else {
                    String errorMsg2 = "Handle auth response state is not equal AUTH_STATE, errorCode:" + authResponse.getErrorCode() + " errorMsg:" + authResponse.getErrorMsg();
                    onLoginFailed(-30003, errorMsg2);
                }
                return;
            }

            // Once the state matches, a non-empty auth code means success; otherwise the SDK's
            // error code and message are passed on, even when that code is 0.
            String code = authResponse.getAuthCode();
            Log.d(TAG, "handleAuthResponse code received:" + !TextUtils.isEmpty(code));
            if (!TextUtils.isEmpty(code)) {
                onLoginSucceeded(code);
            } else {
                String errorMsg = authResponse.getErrorMsg();
                int errorCode = authResponse.getErrorCode();
                Log.d(TAG, "handleAuthResponse errorCode:" + errorCode + " errorMsg:" + errorMsg);
                onLoginFailed(errorCode, errorMsg);
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "handleAuthResponse, Throwable: " + e.toString());
            }

            String errorMsg = "Handle auth response Exception:" + e.toString();
            onLoginFailed(-30004, errorMsg);
        }
    }

    /**
     * A null intent, a response the SDK cannot parse, or an exception leaves the share listener
     * uncalled, so it stays stored until the next share call replaces it. Otherwise the SDK's
     * error code, message and sub-code are forwarded unchanged.
     */
    public void handleShare(Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            ShareResponse shareResponse = mShareApi.getShareResponseFromIntent(intent);
            if (shareResponse == null) {
                return;
            }

            if (mDebug) {
                Log.d(TAG, "handleShare state:" + shareResponse.getState());
            }

            if (shareResponse.isSuccess()) {
                onShareSucceeded();
            } else {
                onShareFailed(shareResponse.getErrorCode(), shareResponse.getErrorMsg(), shareResponse.getSubErrorCode());
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "handleShare, Throwable: " + e.toString());
            }
        }
    }

    /**
     * The listener is cleared after the call even if it throws, so a duplicate response Intent
     * produces no second callback.
     */
    private void onLoginSucceeded(String authCode) {
        if (mLoginListener != null) {
            try {
                mLoginListener.onSucceeded(authCode);
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "onLoginSucceeded, Throwable: " + e.toString());
                }
            }
            mLoginListener = null;
        }
    }

    private void onLoginFailed(int errorCode, String errorMsg) {
        if (mLoginListener != null) {
            try {
                mLoginListener.onFailed(errorCode, errorMsg);
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "onFailed, onLoginFailed: " + e.toString());
                }
            }
            mLoginListener = null;
        }
    }

    private void onShareSucceeded() {
        if (mShareListener != null) {
            try {
                mShareListener.onSucceeded();
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "onShareSucceeded, Throwable: " + e.toString());
                }
            }
            mShareListener = null;
        }
    }

    /**
     * Same one-shot pattern as the login helpers, applied to the share listener.
     */
    private void onShareFailed(int errorCode, String errorMsg, int subErrorCode) {
        if (mShareListener != null) {
            try {
                mShareListener.onFailed(errorCode, errorMsg, subErrorCode);
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "onFailed, onShareFailed: " + e.toString());
                }
            }
            mShareListener = null;
        }
    }

    /**
     * Fails whichever share and login requests are pending, giving each the same code and message;
     * the login listener receives no sub-code.
     */
    private void onFailed(int errorCode, String errorMsg, int subErrorCode) {
        if (mShareListener != null) {
            try {
                mShareListener.onFailed(errorCode, errorMsg, subErrorCode);
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "onFailed, onShareFailed: " + e.toString());
                }
            }
            mShareListener = null;
        }
        if (mLoginListener != null) {
            try {
                mLoginListener.onFailed(errorCode, errorMsg);
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "onFailed, onLoginFailed: " + e.toString());
                }
            }
            mLoginListener = null;
        }
    }

    public String getRedirectUri() {
        return REDIRECT_URL;
    }

    /**
     * Receives the outcome of share; subErrorCode is 20001 for failures raised locally before the
     * request reaches the SDK.
     */
    public interface ShareEventListener {
        void onSucceeded();
        void onFailed(int errorCode, String errorMsg, int subErrorCode);
    }

    // fields -----------------------------------------------
    private static TikTok mInstance = null;
    /**
     * Static, so it can be set before getInstance and covers the single instance.
     */
    private static boolean mDebug = false;
    private Activity mActivity = null;
    private boolean mIsInitialized = false;
    private ShareEventListener mShareListener = null;
    private LoginEventListener mLoginListener = null;
    private AuthApi mAuthApi = null;
    private String mClientKey = null;
    private ShareApi mShareApi = null;
    /**
     * SharedPreferences file that holds the most recent code verifier under SP_KEY_CODE_VERIFIER.
     */
    private static final String SP_TikTok = "__TikTok__";
    private static final String SP_KEY_CODE_VERIFIER = "key_code_verifier";
    private SharedPreferences mSp;
    private String mCurCodeVerifier = null;
}
