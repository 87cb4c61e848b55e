/*
 * Reads Firebase project settings from the google-services.json asset, starts a FirebaseApp from
 * them when none exists yet, then obtains FirebaseAnalytics and reports a pending notification
 * open. FireBaseInit runs these three steps in that order. Event logging, consent changes and the
 * notification report all depend on the static analytics instance that the second step sets, and
 * they return early or defer while it is null. Consent chosen through SetCollectionEnabled before
 * initialisation is held in a static map, applied later by initAnalytics and then dropped.
 * GetValue exposes the parsed settings by key, and GetAppInstanceId delivers the analytics
 * instance id to a named game object asynchronously.
 */
package com.privotix.unityplugin;

import com.weltara.sdk.gsdk.base.UnityBridge;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.MessagingAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FireBase {
    static final String TAG = "FireBase";
    /**
     * Filled by init under the keys ProjectId, ApiKey, ApplicationId, DatabaseUrl, GcmSenderId and
     * StorageBucket. If parsing throws after the first puts, the map is left partial; if it throws
     * before them, the map stays empty.
     */
    private static HashMap<String,String> mInitParameters = new HashMap<String, String>();
    /**
     * Set only by initAnalytics. While it is null the logging methods drop events and
     * SetCollectionEnabled keeps its consent pending.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * The project_number value from the JSON. It is also sent as the from value of the
     * notification-open bundle, so it stays null there if init failed.
     */
    private static String GcmSenderId = null;
    /**
     * Consent waiting to be applied. It is non-null only between a SetCollectionEnabled call made
     * before analytics exists and the next initAnalytics.
     */
    private static Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = null;
    /**
     * The last value passed to SetCollectionEnabled, kept so initAnalytics can apply it together
     * with the deferred consent.
     */
    private static boolean analyticsCollectionEnabled = false;

    public static void FireBaseInit(Context context)
    {
        // Order matters here. init creates the FirebaseApp before FirebaseAnalytics.getInstance is
        // called, and logNotificationOpen returns at once unless initAnalytics has set
        // mFirebaseAnalytics.
        if(Utile.isDebug())
            Utile.LogDebug(TAG, "FireBaseInit, context: " + context);

        //初始化Firebase
        init(context);

        //初始化统计分析
        initAnalytics(context);

        //取出推送信息
        logNotificationOpen(context);
    }

    public static void SetlogEventNewTest(String s)
    {
        // A null instance means initialisation has not run or failed; the event is dropped, not
        // queued.
        if(null == mFirebaseAnalytics){
            if(Utile.isDebug())
                Utile.LogError(TAG, "SetlogEventNewTest, FirebaseAnalytics is null");
            return;
        }

        try {
            // The string is used as the event name and no parameters are attached.
            mFirebaseAnalytics.logEvent(s, null);
            if (Utile.isDebug())
                Utile.LogDebug(TAG, "SetlogEventNewTest, parameters: " + s.toString());
        }catch (Throwable t)
        {
            if(Utile.isDebug())
                Utile.LogError(TAG, "SetlogEventNewTest, Throwable: " + t.toString());
        }
    }

    public static void FirebaseSetlogEvent(HashMap<String,Object> parameters)
    {
        if(null == parameters){
            if(Utile.isDebug())
                Utile.LogError(TAG, "FirebaseSetlogEvent, parameters is null");
            return;
        }

        if(null == mFirebaseAnalytics){
            if(Utile.isDebug())
                Utile.LogError(TAG, "FirebaseSetlogEvent, FirebaseAnalytics is null");
            return;
        }

        try{
            String body = "";
            // Each of body, type and value defaults to an empty string when absent. A value that
            // is not a String makes its cast throw, and the catch then drops the whole event.
            if(parameters.containsKey("body"))
                body = (String)parameters.get("body");

            String type = "";
            if(parameters.containsKey("type"))
                type = (String)parameters.get("type");

            String value = "";
            if(parameters.containsKey("value"))
                value = (String)parameters.get("value");

            // The body value becomes the event name, and type and value become its only two
            // parameters. For example, {body: "level_up", type: "hero", value: "3"} logs event
            // level_up with type=hero and value=3.
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("value", value);
            mFirebaseAnalytics.logEvent(body, bundle);
            if(Utile.isDebug())
                Utile.LogDebug(TAG, "FirebaseSetlogEvent, parameters: " + parameters.toString());
        }catch (Throwable t)
        {
            if(Utile.isDebug())
                Utile.LogError(TAG, "FirebaseSetlogEvent, Throwable: " + t.toString());
        }
    }

    public static String GetValue(String key)
    {
        // Returns an empty string rather than null for a null or empty key, or for a key that init
        // did not store.
        if(key == null)return "";
        if(key.isEmpty())return "";
        if(null == mInitParameters)return "";
        String value = "";
        if(mInitParameters.containsKey(key))
        {
            value = mInitParameters.get(key);
        }
        return value;
    }

    private static void init(Context context)
    {
        InputStream is = null;
        try {
            //解析google-services.json
            AssetManager asset = context.getResources().getAssets();
            is = asset.open("google-services.json");
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bout.write(buf, 0, len);
            }
            bout.flush();
            // The whole asset is buffered before parsing; ISO-8859-1 maps each byte to exactly one
            // char.
            String jsonStr = bout.toString("ISO-8859-1");
            //解析数据
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject projectInfo = jsonObject.getJSONObject("project_info");
            JSONArray clientArray = jsonObject.getJSONArray("client");
            // Only the first client entry and its first api_key are read. A missing key or an
            // empty array throws, which ends parsing and leaves the map with whatever was already
            // put.
            JSONObject json_clients = clientArray.getJSONObject(0);
            JSONArray API_key = json_clients.getJSONArray("api_key");
            JSONObject json_api = API_key.getJSONObject(0);
            JSONObject json_client_info = json_clients.getJSONObject("client_info");
            GcmSenderId = projectInfo.getString("project_number");
            mInitParameters.put("ProjectId", projectInfo.getString("project_id"));
            mInitParameters.put("ApiKey", json_api.getString("current_key"));
            mInitParameters.put("ApplicationId", json_client_info.getString("mobilesdk_app_id"));
            mInitParameters.put("DatabaseUrl", projectInfo.getString("firebase_url"));
            mInitParameters.put("GcmSenderId", GcmSenderId);
            mInitParameters.put("StorageBucket", projectInfo.getString("storage_bucket"));

            // The finally block below also closes the stream when an earlier step throws before
            // reaching this point.
            bout.close();
            is.close();

            if(Utile.isDebug())
                Utile.LogDebug(TAG, "init, parameters: " + mInitParameters.toString());
        } catch (Throwable e) {
            if(Utile.isDebug())
                Utile.LogError(TAG, "init, Throwable: " + e.toString());
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Throwable ignored) {
                }
            }
        }
        // This runs even if parsing failed. If any FirebaseApp already exists, the parsed values
        // go unused; otherwise the default app is built from them. Missing values can make build
        // or initializeApp throw, which is only logged.
        try {   //初始化FirebaseApp
            List<FirebaseApp> firebaseApps = FirebaseApp.getApps(context);
            if (null != firebaseApps && !firebaseApps.isEmpty()){
                if(Utile.isDebug())
                    Utile.LogDebug(TAG, "init, FirebaseApp is initialized");
            }else {
                if(Utile.isDebug())
                    Utile.LogWarn(TAG, "init, FirebaseApp is not initialized");
                FirebaseOptions.Builder option = new FirebaseOptions.Builder();
                option.setApiKey(mInitParameters.get("ApiKey"));
                option.setApplicationId(mInitParameters.get("ApplicationId"));
                option.setDatabaseUrl(mInitParameters.get("DatabaseUrl"));
                option.setGcmSenderId(mInitParameters.get("GcmSenderId"));
                option.setStorageBucket(mInitParameters.get("StorageBucket"));
                option.setProjectId(mInitParameters.get("ProjectId"));
                FirebaseApp.initializeApp(context, option.build());
            }
        }catch (Throwable t)
        {
            if(Utile.isDebug())
                Utile.LogError(TAG, "init, Throwable: " + t.toString());
        }
    }

    /**
     * Reports a notification open at most once per stored payload. The marker key is removed and
     * the file rewritten before the event is logged, so a later call finds no marker and returns
     * early.
     */
    public static void logNotificationOpen(Context context)
    {
        try {
            if(null == mFirebaseAnalytics)
                return;
            //读取内容是否为空
            String jsonSource = Utile.readFromFile(context, "LaunchExtras");
            // An empty result means there is no stored launch payload to report.
            if (TextUtils.isEmpty(jsonSource))
                return;
            //检查需要的数据
            JSONObject jsonObject = new JSONObject(jsonSource);
            if (!jsonObject.has("gcm.n.analytics_data"))
                return;
            //移除数据
            jsonObject.remove("gcm.n.analytics_data");
            Utile.writeToFile(context, "LaunchExtras", jsonObject.toString());
            //查找数据
            Bundle bundle = new Bundle();
            // The bundle carries the fixed key google.c.a.e, the sender taken from GcmSenderId,
            // and the google.c.a.m_l value when present.
            bundle.putString("google.c.a.e", "1");
            bundle.putString("from", GcmSenderId);
            if (jsonObject.has("google.c.a.m_l")) {
                bundle.putString("google.c.a.m_l", jsonObject.getString("google.c.a.m_l"));
                // This removal happens only in memory, after the file was already written, so the
                // stored file keeps google.c.a.m_l.
                jsonObject.remove("google.c.a.m_l");
            }
            //统计分析
            MessagingAnalytics.logNotificationOpen(bundle);
        }catch (Throwable t)
        {
            if(Utile.isDebug())
                Utile.LogError(TAG, "logNotificationOpen, Throwable: " + t.toString());
        }
    }

    private static void initAnalytics(Context context)
    {
        try {   //初始化FirebaseAnalytics
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if(Utile.isDebug())
                Utile.LogDebug(TAG, "initAnalytics");

            // No pending consent means SetCollectionEnabled was not called beforehand, so the
            // collection flag is left untouched as well.
            if(null == consentMap){
                return;
            }
            //重新设置
            mFirebaseAnalytics.setConsent(consentMap);
            // Clearing and nulling the map marks the consent as applied, so a later initAnalytics
            // does not set it again.
            consentMap.clear();
            consentMap = null;
            //延迟该搜集标识
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(analyticsCollectionEnabled);
        }catch (Throwable t)
        {
            if(Utile.isDebug())
                Utile.LogError(TAG, "initAnalytics, Throwable: " + t.toString());
        }
    }

    /**
     * Calls FirebaseAnalytics.getInstance directly and so does not depend on mFirebaseAnalytics.
     * The id arrives later in the task callback and is sent to OnFirebaseAppInstanceId on
     * gameObjectName; a failed task sends nothing.
     */
    public static void GetAppInstanceId(Context context, final String gameObjectName)
    {
        try {
            FirebaseAnalytics.getInstance(context)
                    .getAppInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                if(Utile.isDebug())
                                    Utile.LogError(TAG, "GetAppInstanceId, task failed: " + task.getException());
                                return;
                            }
                            String appInstanceId = task.getResult();
                            UnityBridge.sendMessage(gameObjectName, "OnFirebaseAppInstanceId", appInstanceId);
                        }
                    });
        }catch (Exception e){
            if(Utile.isDebug())
                Utile.LogError(TAG,"GetAppInstanceId, Exception: " + e.toString());
        }
    }

    /**
     * All four consent types receive the same status; for example, enabled=false sets each one to
     * DENIED. If analytics exists, the consent and the flag are applied at once and the map is
     * dropped; otherwise both wait for initAnalytics. Repeated calls before init overwrite the
     * same four entries, so only the last choice is applied.
     */
    public static void SetCollectionEnabled(boolean enabled)
    {
        try {
            if(null == consentMap){
                consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            }

            FirebaseAnalytics.ConsentStatus status = FirebaseAnalytics.ConsentStatus.DENIED;
            if(enabled){
                status = FirebaseAnalytics.ConsentStatus.GRANTED;
            }

            consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status);

            analyticsCollectionEnabled = enabled;
            if(null == mFirebaseAnalytics){
                return;
            }

            //设置隐私信息
            mFirebaseAnalytics.setConsent(consentMap);
            consentMap.clear();
            consentMap = null;
            //设置该搜集标识
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(analyticsCollectionEnabled);
        }catch (Throwable t)
        {
            if(Utile.isDebug())
                Utile.LogError(TAG, "SetCollectionEnabled, Throwable: " + t.toString());
        }
    }
}
