/*
 * Connects a game engine to the VK Android SDK. It starts the SDK and runs login, the profile
 * fetch, wall posting and the friend lookup. Each outcome goes back as a string message to a named
 * game object through UnitySendMessage, which is called by reflection. Login runs from login()
 * through the SDK's login screen, onActivityResult and mVKAuthCallback into getUserInformation,
 * and that listener caches the token, id, name, email and photo URL for getValue. Most SDK calls
 * are posted to the UI thread of the Activity given as context, and their callbacks update shared
 * fields such as the held token and the cached profile. Login results that arrive while the game
 * is paused are held in mPendingAction and replayed by onResume.
 */
package com.weltara.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.requests.VKRequest;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKVK {

    private final static String TAG = "SDKVK";
    /**
     * Scope list passed to VK.login each time the login screen is opened.
     */
    private static final VKScope[]sMyScope = new VKScope[]{ VKScope.FRIENDS, VKScope.WALL, VKScope.PHOTOS, VKScope.DOCS };
    /**
     * Values stored in mPendingAction; 0 means nothing is pending.
     */
    private static int   PENDING_ACTION_LOGIN_SUCCESS = 1;
    private static int   PENDING_ACTION_LOGIN_FAILED  = 2;

    private boolean    mDebug              = false;
    /**
     * Assigned only in onLogin; neither logout nor token expiry clears it.
     */
    private VKAccessToken mAccessToken        = null;
    /**
     * True once the profile fetch has filled mDictinaryData, which lets login() report success
     * again without a network call.
     */
    private boolean    mIsLoginSuccess     = false;
    /**
     * Set by onPause and cleared by onResume; while it is true, login results are deferred instead
     * of sent.
     */
    private boolean    mIsGamePaused       = false;
    /**
     * Makes configDeveloperInfo take effect once per instance.
     */
    private boolean    mIsInited           = false;
    /**
     * Target of every UnitySendMessage call; while it is null or empty, results are dropped rather
     * than queued.
     */
    private String    mGameObjectName     = "";
    protected Context mContext            = null;
    protected SDKVK   mAdapter            = null;
    /**
     * Profile cache read by getValue, with the keys token, id, name, email and photoURL; Hashtable
     * rejects null keys and values.
     */
    private Hashtable<String, String> mDictinaryData = new Hashtable<>();
    private HashMap<String, String>mShareDictionary = new HashMap<>();
    private Map<String, Object>mSendMessageParameters = new HashMap<>();
    /**
     * Holds at most one deferred login result, and a newer one overwrites an older one.
     */
    private int        mPendingAction      = 0;

    /**
     * The context must be an Activity, because every UI-thread post casts it to one.
     */
    public SDKVK(Context context) {
        mContext = context;
        mAdapter = this;
    }

    public void setGameObjectName(String name) { mGameObjectName = name;}
    /**
     * The host Activity must forward its result here so the login screen's outcome reaches
     * mVKAuthCallback; returns the SDK's answer, or false if the call throws.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        try {
            result = VK.onActivityResult(requestCode, resultCode, data, mVKAuthCallback);
        }
        catch(Throwable e) {
            if (mDebug){ Log.e(TAG, "onActivityResult, error: " + e.toString()); }
        }
        return result;
    }
    public void setDebug(boolean debug) { mDebug = debug; }
    /**
     * mIsInited is set before the UI-thread task runs, so any later call returns at once even if
     * initialization then fails.
     */
    public void configDeveloperInfo(String appId, String appSecret, String apiVer) {
        do {
            if (true == mIsInited) {
                break;
            }

            if (mDebug){ Log.d(TAG, "configDeveloperInfo, appId: " + appId + ", apiVer: " + apiVer); }
            mIsInited = true;

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The expiry handler is registered before initialize, so a throw from
                        // either call lands in the catch below.
                        VK.addTokenExpiredHandler(mVkAccessTokenTracker);
                        VK.initialize(mContext);
                    } catch (Throwable customError) {
                        if (mDebug) {
                            Log.w(TAG, "configDeveloperInfo, customInitialize, error: " + customError.toString());
                        }
                        // retry a plain initialize without the expired-token handler
                        try {
                            VK.initialize(mContext);
                        } catch (Throwable defaultError) {
                            if (mDebug) {
                                Log.w(TAG, "configDeveloperInfo, initialize, error: " + defaultError.toString());
                            }
                        }
                    }
                }
            });
        } while (false);
    }

    /**
     * There are three paths: a cached profile re-sends success at once; a held valid token with no
     * cached profile fetches the profile; otherwise the SDK login screen opens and its result
     * returns through onActivityResult.
     */
    public void login() {
        do {
            if (true == mIsLoginSuccess) {
                if (mDebug){ Log.d(TAG, "login, is login, sendLoginSuccess"); }
                sendLoginSuccess();
                break;
            }

            // This checks only the token this object got in onLogin, so a new instance always
            // opens the login screen first.
            if (true == isLoggedIn()) {
                if (mDebug){ Log.d(TAG, "login, is login, getUserInformation"); }
                getUserInformation();
                break;
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (mDebug){ Log.d(TAG, "login"); }
                        VK.login((Activity)mContext, Arrays.asList(sMyScope));
                    }
                    catch(Throwable e) {
                        if (mDebug){ Log.e(TAG, "login, error: " + e.toString()); }
                    }
                }
            });
        } while(false);
    }

    /**
     * The caches and the success flag are cleared before VK.logout, so getValue returns empty
     * strings even if that call throws; mAccessToken is left as it is.
     */
    public void logout() {
        mDictinaryData.clear();
        mShareDictionary.clear();
        mSendMessageParameters.clear();
        mIsLoginSuccess = false;
        try {
            VK.logout();
            if (mDebug){ Log.d(TAG, "logout"); }
        }
        catch(Throwable e) {
            if (mDebug){ Log.e(TAG, "logout, error: " + e.toString()); }
        }
    }

    /**
     * Unknown keys give an empty string; a null key makes Hashtable throw, and VKManager.GetValue
     * turns that into an empty string.
     */
    public String getValue(String key) {
        if (null != mDictinaryData && true == mDictinaryData.containsKey(key)) {
            return mDictinaryData.get(key);
        }
        return "";
    }

    /**
     * With no token, nothing is sent to the game; otherwise the profile reply goes to
     * mLoginRequestListener as a string.
     */
    private void getUserInformation() {
        if (null == mAccessToken) {
            if (mDebug){ Log.e(TAG, "getUserInformation, error: currentToken is null"); }
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    VKUserCommand userCmd = new VKUserCommand();
                    VK.execute(userCmd, mLoginRequestListener);
                }
                catch(Throwable e) {
                    if (mDebug){ Log.e(TAG, "getUserInformation, error: " + e.toString()); }
                }
            }
        });
    }

    private boolean isLoggedIn() {
        if (null == mAccessToken) {
            return false;
        }

        return mAccessToken.isValid();
    }

    /**
     * While paused, this records the event instead of sending it; onResume clears the pause flag
     * before calling back in, so the second pass sends.
     */
    private void sendLoginSuccess() {
        do {
            if (true == mIsGamePaused) {
                mPendingAction = PENDING_ACTION_LOGIN_SUCCESS;
                break;
            }

            // The pending slot is cleared before the name check, so a result that arrives with no
            // game object set is dropped, not kept.
            mPendingAction = 0;

            if (null == mGameObjectName || true == mGameObjectName.isEmpty()) {
                break;
            }

            sendMessage(mGameObjectName, "__VK_LoginSuccess", "");
        } while(false);
    }

    /**
     * Follows the same deferral rules as sendLoginSuccess; msg is an SDK error code, a JSON error
     * string, an exception text, or onResume when replayed.
     */
    private void sendLoginFailed(String msg) {
        do {
            if (true == mIsGamePaused) {
                mPendingAction = PENDING_ACTION_LOGIN_FAILED;
                break;
            }

            mPendingAction = 0;

            if (null == mGameObjectName || true == mGameObjectName.isEmpty()) {
                break;
            }

            sendMessage(mGameObjectName, "__VK_LoginFailed", msg);
        } while(false);
    }

    /**
     * The caller's map replaces mShareDictionary and is read later by the UI-thread task; it uses
     * the keys url (a local file path), description and link, and any of them may be absent.
     */
    public void Share(HashMap<String, String>dictionary) {
        mShareDictionary.clear();
        mShareDictionary = dictionary;

        ((Activity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // With no held token, the post is made with user id 0.
                    int userId = 0;
                    if (null != mAccessToken) {
                        userId = mAccessToken.getUserId();
                    }

                    Uri uri = null;
                    // A bad path only leaves uri null, and the post still goes out without a file.
                    try {
                        if (true == mShareDictionary.containsKey("url")) {
                            uri = Uri.fromFile(new File(mShareDictionary.get("url")));
                        }
                    }
                    catch(Exception e1) {
                        if (mDebug){ Log.e(TAG, "Share, error1: " + e1.toString()); }
                    }

                    try {
                        String description = mShareDictionary.get("description");
                        String link        = mShareDictionary.get("link");
                        VKWallPostCommand postCmd = new VKWallPostCommand(description, uri, link, userId, false, false);
                        // The result arrives at mShareDialogListener, which sends
                        // __VK_ShareSuccess or __VK_ShareFailed.
                        VK.execute(postCmd, mShareDialogListener);
                    }
                    catch(Throwable e2) {
                        if (mDebug){ Log.e(TAG, "Share, show, Throwable: " + e2.toString()); }
                    }
                }
                catch (Throwable e3) {
                    if (mDebug){ Log.e(TAG, "Share, error2: " + e3.toString()); }
                }
            }
        });
    }

    private Bitmap getPhoto() {
        try {
            return BitmapFactory.decodeFile(mShareDictionary.get("url"));
        }
        catch (Throwable e) {
            return null;
        }
    }

    private void VKShareSuccess() {
        do {
            if (null == mGameObjectName || true == mGameObjectName.isEmpty()) {
                break;
            }

            sendMessage(mGameObjectName, "__VK_ShareSuccess", "");
        } while(false);
    }

    private void VKShareFailed(String msg) {
        do {
            if (null == mGameObjectName || true == mGameObjectName.isEmpty()) {
                break;
            }

            sendMessage(mGameObjectName, "__VK_ShareFailed", msg);
        } while(false);
    }

    private void VKShareCanceled() {
        do {
            if (null == mGameObjectName || true == mGameObjectName.isEmpty()) {
                break;
            }

            sendMessage(mGameObjectName, "__VK_ShareCanceled", "");
        } while (false);
    }

    /**
     * Without a held token this returns with no message, so the game gets neither success nor
     * failure.
     */
    public void VKGetFriendList() {
        do {
            if (null == mAccessToken) {
                break;
            }

            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Requests friends.get at API version 5.131, asking only for ids.
                        VKRequest request = new VKRequest<JSONObject>("friends.get", "5.131")
                                .addParam("fields", "id");
                        VK.execute(request, mFriendRequestListener);
                    }
                    catch (Throwable e) {
                        if (mDebug){ Log.e(TAG, "VKGetFriendList, error: " + e.toString()); }
                    }
                }
            });

        } while (false);
    }

    /**
     * Forwards the whole response object to the game as its JSON text.
     */
    private void VKGetFriendListSuccess(JSONObject json) {
        do {
            if (null == mGameObjectName || true == mGameObjectName.isEmpty()) {
                break;
            }

            sendMessage(mGameObjectName, "__VK_GetFriendListSuccess", json.toString());
        } while(false);
    }

    private void VKGetFriendListFailed(String msg) {
        do {
            if (null == mGameObjectName || true == mGameObjectName.isEmpty()) {
                break;
            }

            sendMessage(mGameObjectName, "__VK_GetFriendListFailed", msg);
        } while(false);
    }


    //------------------------------------------------------------------------------------------------------------
    // callbacks

    private final VKAuthCallback mVKAuthCallback = new VKAuthCallback() {
        @Override
        public void onLoginFailed(int errorCode) {
            if (mDebug){ Log.e(TAG, "mVKAuthCallback, onLoginFailed , errorCode: " + errorCode); }
            // The numeric error code becomes the failure text, for example 3 becomes "3".
            sendLoginFailed(String.valueOf(errorCode));
        }
        @Override
        public void onLogin(VKAccessToken token) {
            // A null token is ignored, so the game receives no login message for it;
            // onLoginFailed reports a failure.
            do {
                if (null == token) {
                    break;
                }

                if (mDebug){ Log.d(TAG, "mVKAuthCallback, onLogin, accessToken: " + token.toString()); }
                mAccessToken = token;
                getUserInformation();
            } while(false);
        }
    };

    /**
     * On expiry, drops the cached profile and the success flag so the next login() fetches them
     * again; the held token itself is kept.
     */
    private final VKTokenExpiredHandler mVkAccessTokenTracker = new VKTokenExpiredHandler() {
        public void onTokenExpired() {
            if (mDebug){ Log.w(TAG, "mVkAccessTokenTracker, onTokenExpired, newToken is null"); }
            mDictinaryData.clear();
            mShareDictionary.clear();
            mSendMessageParameters.clear();
            mIsLoginSuccess = false;
        }
    };

    /**
     * Turns the profile reply into cached values and a success message; any parse failure sends a
     * failure message and then logs out.
     */
    private final VKApiCallback<String> mLoginRequestListener = new VKApiCallback<String>() {

        @Override
        public void success(String response) {
            try {
                if (mDebug){ Log.d(TAG, "mLoginRequestListener, onComplete, vkResponse: " + response.toString()); }

                // A missing or empty token is cached as an empty string.
                String accessToken = "";
                if (null == mAccessToken || true == mAccessToken.getAccessToken().isEmpty()) {
                    accessToken = "";
                }
                else {
                    accessToken = mAccessToken.getAccessToken();
                }
                // Expects {"response":[{...}]} and reads the first entry. An absent photo key reads
                // as an empty string, so the next one is tried.
                JSONArray array = new JSONObject(response).getJSONArray("response");
                JSONObject object = array.getJSONObject(0);
                String id = object.getString("id");
                String name = object.getString("first_name") + " " + object.getString("last_name");

                // If photo_big is absent and photo_max is present, photo_max is kept and the later
                // keys still run but are skipped; if none is present, photoURL is cached empty.
                String photo = object.optString("photo_big", "");
                if (true == photo.isEmpty()) {
                    photo = object.optString("photo_max", "");
                }
                if (true == photo.isEmpty()) {
                    photo = object.optString("photo_medium", "");
                }
                if (true == photo.isEmpty()) {
                    photo = object.optString("photo", "");
                }
                if (true == photo.isEmpty()) {
                    photo = object.optString("photo_max_orig", "");
                }

                mDictinaryData.put("token", accessToken);
                mDictinaryData.put("id", id);
                mDictinaryData.put("name", name);
                String email = (null != mAccessToken && null != mAccessToken.getEmail()) ? mAccessToken.getEmail() : "";
                mDictinaryData.put("email", email);
                mDictinaryData.put("photoURL", photo);

                // Set before sending, so any login() after this point takes the cached path.
                mIsLoginSuccess = true;
                sendLoginSuccess();
            }
            catch(Throwable e) {
                if (mDebug){ Log.e(TAG, "mLoginRequestListener, onComplete, error: " + e.toString()); }
                // The failure is reported first; logout then clears any values already put into
                // mDictinaryData before the error.
                sendLoginFailed(e.toString());
                logout();
            }
        }

        @Override
        public void fail(Exception error) {
            if (mDebug){ Log.e(TAG, "mLoginRequestListener, onError, error: " + error.toString()); }
            String errMsg = parseErrorMessage(error);
            sendLoginFailed(errMsg);
        }
    };

    private final VKApiCallback<Integer> mShareDialogListener = new VKApiCallback<Integer>() {

        @Override
        public void fail(Exception error) {
            VKShareFailed(error.toString());
        }

        @Override
        public void success(Integer postId) {
            VKShareSuccess();
        }
    };

    /**
     * Expects a response object inside the result; if it is missing, the JSON exception text
     * becomes the failure message.
     */
    private final VKApiCallback<JSONObject> mFriendRequestListener = new VKApiCallback<JSONObject>() {
        @Override
        public void success(JSONObject result) {
            try {
                JSONObject object = result.getJSONObject("response");
                VKGetFriendListSuccess(object);
            }
            catch (Throwable e) {
                VKGetFriendListFailed(e.toString());
            }
        }

        @Override
        public void fail(Exception error) {
            VKGetFriendListFailed(error.toString());
        }
    };

    //------------------------------------------------------------------------------------------------------------
    // send message

    public void SendMessage(Map<String, Object>parameters) {
        return;
    }

    private final VKApiCallback mSendMessageListener = new VKApiCallback() {
        public void success(Object object) {
            onSendMessageSuccess();
        }

        public void fail(Exception error) {
            onSendMessageFailed(error.toString());
        }
    };

    /**
     * Adds result and msg to the shared parameter map and sends the map as JSON; entries added
     * earlier stay until logout or token expiry clears them, and if building the JSON throws, an
     * empty string is sent.
     */
    private void onSendMessageSuccess() {
        do {
            if (null == mGameObjectName || true == mGameObjectName.isEmpty()) {
                break;
            }

            String msg = "";
            try {
                mSendMessageParameters.put("result", "true");
                mSendMessageParameters.put("msg",    "");
                msg = new JSONObject(mSendMessageParameters).toString();
            }
            catch (Throwable e) {
                if (mDebug){ Log.e(TAG, "onSendMessageSuccess, error: " + e.toString()); }
            }

            if (mDebug){ Log.w(TAG, "onSendMessageSuccess, msg: " + msg); }
            sendMessage(mGameObjectName, "__VK_OnSendMessage", msg);
        } while(false);
    }

    private void onSendMessageFailed(String errMsg) {
        do {
            if (null == mGameObjectName || true == mGameObjectName.isEmpty()) {
                break;
            }

            String msg = "";
            try {
                mSendMessageParameters.put("result", "false");
                mSendMessageParameters.put("msg",    errMsg);
                msg = new JSONObject(mSendMessageParameters).toString();
            }
            catch (Throwable e) {
                if (mDebug){ Log.e(TAG, "onSendMessageFailed, error: " + e.toString()); }
            }

            if (mDebug){ Log.w(TAG, "onSendMessageFailed, msg: " + msg); }
            sendMessage(mGameObjectName, "__VK_OnSendMessage", msg);

        } while(false);
    }


    //------------------------------------------------------------------------------------------------------------
    // activity life cycle

    public void onPause() {
        mIsGamePaused = true;
    }

    /**
     * The pause flag is cleared first so the replayed call sends instead of deferring again; a
     * replayed success leaves the slot at 0, so at most one branch runs.
     */
    public void onResume() {
        try {
            mIsGamePaused = false;
            if (PENDING_ACTION_LOGIN_SUCCESS == mPendingAction) {
                sendLoginSuccess();
                mPendingAction = 0;
            }

            if (PENDING_ACTION_LOGIN_FAILED == mPendingAction) {
                // The original failure text is not kept, so the game receives onResume as the
                // message.
                sendLoginFailed("onResume");
                mPendingAction = 0;
            }
        }
        catch (Throwable e) {
        }
    }

    /**
     * For an SDK execution error, returns a JSON object with code, detailMessage, extra,
     * executeErrors, errorMsg and subcode; for any other exception, or if building that object
     * throws, returns e.toString().
     */
    private String parseErrorMessage(Exception e) {
        String msg = "";
        try {
            if (e instanceof VKApiExecutionException){
                JSONObject errorObject = new JSONObject();

                VKApiExecutionException api = (VKApiExecutionException)e;
                errorObject.put("code", api.getCode());
                errorObject.put("detailMessage", api.getDetailMessage());
                errorObject.put("extra", api.getExtra().toString());
                errorObject.put("executeErrors", api.getExecuteErrors().toString());
                errorObject.put("errorMsg", api.getErrorMsg());
                errorObject.put("subcode", api.getSubcode());
                msg = errorObject.toString();
            }
        } catch( Exception ex ){
            if (mDebug) { Log.e(TAG, "parseErrorMessage, Exception: " + ex.toString()); }
        }

        if( TextUtils.isEmpty(msg) && e != null ){
            msg = e.toString();
        }
        return msg;
    }

    /**
     * Reaches UnityPlayer only by reflection, so this class needs no compile-time link to it; a
     * null msg becomes "{}", and failures such as a missing class are logged even with debug off.
     */
    private static void sendMessage(String goName, String method, String msg) {
        if (null == msg) {msg = "{}";}
        try {
            Class<?> jsb = Class.forName("com.unity3d.player.UnityPlayer");
            if (null != jsb) {
                Method _m = jsb.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
                // UnitySendMessage is static, so invoke ignores the receiver passed to it.
                _m.invoke(jsb, goName, method, msg);
            }
        }
        catch(Throwable e) {
            Log.e(TAG, "sendMessage, Throwable: " + e.toString());
        }
    }
}
