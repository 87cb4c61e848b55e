/*
 * Caches marketing activities and a remote key-value configuration for React Native bundles in
 * static maps, and sends the network requests that fill them. Activity lists come either from a
 * parsed ActivityListResponse in getGeckoNameFromScenes or from the V3 rule-list request in
 * getActivityListV3. Both sort entries into a home_show map, a war_end map, an icon_click map and
 * per-scene maps for other scene ids, and the lookup methods search these maps in that order. The
 * KV configuration is fetched by getKVConfigWithCallback, stored in the SharedPreferences file
 * "ReactKVConfig" under "KVString", and parsed into mKVConfig, which the config getters read;
 * parseKVData restores it from storage without a request. Callers that overlap are queued: KV
 * listeners while isLoadingKV is set, and full activity-list listeners while LoadingAcitveStatus
 * is 1.
 */
package com.bytedance.ttgame.rn.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.react.framework.core.BRNLogger;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.VersionCheckCallBack;
import com.bytedance.ttgame.rn.market.IActivityListListener;
import com.bytedance.ttgame.rn.market.IActivtyResult;
import com.bytedance.ttgame.rn.market.IFissionUrlListener;
import com.bytedance.ttgame.rn.market.INotifyListener;
import com.bytedance.ttgame.rn.market.IRelationShipListener;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.rn.model.ActivityProcess;
import com.bytedance.ttgame.rn.model.FissionUrlResponse;
import com.bytedance.ttgame.rn.model.NofitfyResponse;
import com.bytedance.ttgame.rn.model.Scene;
import com.bytedance.ttgame.rn.network.Callback;
import com.bytedance.ttgame.rn.network.GumihoCalls;
import com.bytedance.ttgame.rn.utils.JSONUtil;
import com.bytedance.ttgame.rn.utils.SDKVersionManager;
import com.bytedance.ttgame.rn.window.IRNKVListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import g.ugg.internal.gi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so the caches, flags and listener queues below are shared by
 * every caller in the process.
 */
public class BundlePullApi {
    /**
     * Sent as deployment_type in each activity, notify and rule-list request built below.
     */
    public static final String GECKO_ONLINE = "online";
    private static final String COMMON_BUNDLE_NAME = "common";
    /**
     * These three scene ids are compared with a scene's sceneId, or with the requested scene id,
     * to choose which cache an activity goes into; any other id lands in otherScene.
     */
    public static final String SCENE_HOME = "home_show";
    public static final String SCENE_WAR_EDN = "war_end";
    public static final String SCENE_CLICK = "icon_click";
    /**
     * Sent as show_type by the V2 activity-list requests in getRedIconClickData and
     * openFaceActivityCheck.
     */
    public static final int SHOW_TYPE_ALL = -1;
    public static final int SHOW_TYPE_FACE = 1;
    public static final int SHOW_TYPE_NORMAL = 2;
    //gecko: keyed by gecko channel name
    public static ConcurrentHashMap<String, Scene.MarketActivity> geckoBundles = new ConcurrentHashMap<>();
    // key : activity id
    public static ConcurrentHashMap<String, Scene.MarketActivity> bundles = new ConcurrentHashMap<>();
    //home_show data from interface
    public static Map<String, ActivityProcess> homeScene =
            Collections.synchronizedMap(new LinkedHashMap<String, ActivityProcess>());
    //war end  data from interface .
    public static Map<String, ActivityProcess> warScene =
            Collections.synchronizedMap(new LinkedHashMap<String, ActivityProcess>());
    //icon click  data from interface
    public static HashMap<String, Scene.MarketActivity> iconClickScene = new HashMap<>();
    //other data from interface, keyed by scene id
    public static Map<String, Map<String, Scene.MarketActivity>> otherScene =
            Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Scene.MarketActivity>>());
    /**
     * Gecko channel names gathered by getGeckoPackages; names are only ever appended, so the list
     * grows across responses, and that method returns this same instance rather than a copy.
     */
    public static List<String> sAllPackageNameList = new ArrayList<String>();
    /**
     * Raw parsed KV configuration, replaced as a whole by parseKVConfig; it starts empty, so
     * before the first parse the getters return "", null or false.
     */
    private static HashMap mKVConfig = new HashMap();
    private static boolean sGeckoInit = false;
    /**
     * True while a KV request is in flight; each exit from that request's callbacks sets it back
     * to false after the listeners have been told.
     */
    private static boolean isLoadingKV = false;
    /**
     * Listeners waiting for the KV request in flight; nofiyKVListener empties the list before
     * calling them.
     */
    private static ArrayList<IRNKVListener> mIRNKVListener = new ArrayList<>();
    /**
     * In-memory copy of the stored KV JSON; null means preferences have not been read yet. Once it
     * is set, even to "", getKVString returns it without reading preferences again.
     */
    private static String KVSTRING = null;
    /**
     * Listeners waiting for a full activity list (empty scene id); notifyResultListener takes them
     * all at once.
     */
    private static List<IActivityListListener> mActiveList = Collections.synchronizedList(new ArrayList<IActivityListListener>());
    /**
     * Set to 1 in getActivityListV3 when the full-list request is built, to 2 on success and to 3
     * on any failure; openFaceActivityCheck in V3 mode sets it back to 0.
     */
    public static int LoadingAcitveStatus = 0;// "0:nothing";// "1:loading";// "2,loading complete ";// "3,loading failed ";

    /**
     * Starts a KV fetch with no listener; if one is already in flight this returns without doing
     * anything.
     */
    public static void getKVConfig() {
        getKVConfigWithCallback(null);
    }

    /**
     * Restores the configuration from the stored string and applies bundle_mode and uiFreshMode
     * from it; if nothing is stored, mKVConfig and the manager settings stay as they are.
     */
    public static void parseKVData() {
        String kvData = getKVString(BRNManager.newInstance().getAppContext());
        if (!TextUtils.isEmpty(kvData)) {
            BRNLogger.d("KV_Config", "parse rn config begin");
            parseKVConfig(kvData);
        }
    }

    /**
     * Returns the cache map itself, not a copy, so a later refresh of that scene in
     * getActivityListV3 clears and refills the map the caller holds.
     */
    public static Map<String, Scene.MarketActivity> getSceneByType(final String sceneType) {
        if (!TextUtils.isEmpty(sceneType)) {
            return otherScene.get(sceneType);
        }
        return null;
    }

    /**
     * @param ingameId
     * @param actUrl
     * @return first index : min_package_version , second index: max_package_version
     */
    public static String[] getVersionCode(String ingameId, String actUrl) {
        // A request with neither an in-game id nor a URL can match nothing, so it returns null
        // before any map is scanned.
        if (TextUtils.isEmpty(ingameId) && TextUtils.isEmpty(actUrl)) {
            return null;
        }
        // Maps are searched in the order home_show, war_end, then each other scene in insertion
        // order, and the first match wins. An activity listed under both home_show and another
        // scene reports the home_show version range.
        String[] result = checkUrlByInGameIDOrUrl(homeScene, ingameId, actUrl);
        if (result != null) {
            return result;
        }
        result = checkUrlByInGameIDOrUrl(warScene, ingameId, actUrl);
        if (result != null) {
            return result;
        }
        // otherScene keeps insertion order, so scenes are tried in the order the responses first
        // created them; empty scene ids are skipped.
        for (String sceneType : otherScene.keySet()) {
            if (!TextUtils.isEmpty(sceneType)) {
                result = checkVersionByInGameIDOrUrl(otherScene.get(sceneType), ingameId, actUrl);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;

    }

    /**
     * Within one scene, each entry is tested on inGameId first and then on activityUrl, and the
     * scan stops at the first entry that matches either. Example: if entry A matches only by URL
     * and a later entry B matches by in-game id, A's range is returned.
     */
    private static String[] checkVersionByInGameIDOrUrl(Map<String, Scene.MarketActivity> map, final String ingameId, final String actUrl) {
        if (map == null) {
            return null;
        }
        for (String key : map.keySet()) {
            Scene.MarketActivity ar = map.get(key);
            if (ar != null && ingameId != null && ingameId.equals(ar.inGameId)) { // ACTIVITY_USAGE_SCENES_H5_URL_EQUALS_INGAME
                return new String[]{ar.min_package_version, ar.max_package_version};
            }
            if (ar != null && actUrl != null && actUrl.equals(ar.activityUrl)) { //ACTIVITY_USAGE_SCENES_H5_URL_EQUALS_WEB
                return new String[]{ar.min_package_version, ar.max_package_version};
            }
        }
        return null;
    }

    /**
     * Same matching rule as checkVersionByInGameIDOrUrl, applied to process entries, whose URL
     * field is url rather than activityUrl.
     */
    private static String[] checkUrlByInGameIDOrUrl(Map<String, ActivityProcess> map, final String ingameId, final String actUrl) {
        if (map == null) {
            return null;
        }
        for (String key : map.keySet()) {
            ActivityProcess ap = map.get(key);
            if (ap != null && ingameId != null && ingameId.equals(ap.inGameId)) { // ACTIVITY_USAGE_SCENES_H5_URL_EQUALS_INGAME
                return new String[]{ap.min_package_version, ap.max_package_version};
            }
            if (ap != null && actUrl != null && actUrl.equals(ap.url)) { // ACTIVITY_USAGE_SCENES_H5_URL_EQUALS_WEB
                return new String[]{ap.min_package_version, ap.max_package_version};
            }
        }
        return null;
    }

    /**
     * Counts only the home_show, war_end and other-scene maps; icon_click entries are ignored.
     * otherScene is counted by scene key, so a scene whose inner map was cleared by a refresh
     * still makes this return false.
     */
    public static boolean isActivityEmpity() {
        return warScene.size() == 0 && homeScene.size() == 0 && otherScene.size() == 0;
    }

    /**
     * Searches in the same order as getVersionCode and returns "" rather than null when nothing
     * matches or the id is empty.
     */
    public static String getActivityUrlByInGameID(final String ingameId) {
        if (!TextUtils.isEmpty(ingameId)) {
            String url = checkActivityUrlByInGameID(homeScene, ingameId);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            url = checkActivityUrlByInGameID(warScene, ingameId);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            for (String sceneType : otherScene.keySet()) {
                if (!TextUtils.isEmpty(sceneType)) {
                    url = checkUrlByInGameID(otherScene.get(sceneType), ingameId);
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Entries whose in-game id matches but whose URL is empty are passed over, so a later entry
     * with the same id and a URL can still be returned.
     */
    private static String checkUrlByInGameID(Map<String, Scene.MarketActivity> sceneCache, String ingameId) {
        if (sceneCache == null) {
            return "";
        }
        for (String key : sceneCache.keySet()) {
            Scene.MarketActivity ar = sceneCache.get(key);
            if (ar != null && ingameId.equals(ar.inGameId)
                    && !TextUtils.isEmpty(ar.activityUrl)) {
                return ar.activityUrl;
            }
        }
        return "";
    }

    /**
     * Same rule as checkUrlByInGameID, for process entries in home_show and war_end.
     */
    private static String checkActivityUrlByInGameID(Map<String, ActivityProcess> cache, String ingameId) {
        if (cache == null) {
            return "";
        }
        for (String key : cache.keySet()) {
            ActivityProcess ap = cache.get(key);
            if (ap != null && ingameId.equals(ap.inGameId)
                    && !TextUtils.isEmpty(ap.url)) {
                return ap.url;
            }
        }
        return "";
    }

    /**
     * Looks the id up as a map key: in home_show and war_end that key is the processId when the
     * maps were filled by getGeckoNameFromScenes, and the activityId when they were filled by
     * getActivityListV3. Only the first of war_end and home_show that contains the key is
     * consulted, so a null value there gives "" without a look at the other map.
     */
    public static String getActivityUrlById(final String id) {
        if (!TextUtils.isEmpty(id)) {
            if (warScene.containsKey(id)) {
                ActivityProcess ap = warScene.get(id);
                if (ap != null) {
                    return ap.url;
                }
            } else if (homeScene.containsKey(id)) {
                ActivityProcess ap = homeScene.get(id);
                if (ap != null) {
                    return ap.url;
                }
            } else {
                for (String key : otherScene.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        Map<String, Scene.MarketActivity> map = otherScene.get(key);
                        if (map.containsKey(id)) {
                            Scene.MarketActivity ar = map.get(id);
                            if (ar != null) {
                                return ar.activityUrl;
                            }
                        }
                    }
                }
            }
        }
        return "";
    }


    /**
     * Identical to getSceneByType; it returns the live cache map for the scene or null.
     */
    public static Map<String, Scene.MarketActivity> getSceneByTypeV3(final String sceneType) {
        if (!TextUtils.isEmpty(sceneType)) {
            return otherScene.get(sceneType);
        }
        return null;
    }

    /**
     * Lets callers see whether a KV request is still in flight.
     */
    public static boolean isIsLoadingKV() {
        return isLoadingKV;
    }

    /**
     * Fetches the KV configuration from the server. If a fetch is running, a non-null listener is
     * only queued and is told the outcome of that fetch. Otherwise this call claims the loading
     * flag, builds the request parameters and sends the request; the response is stored and parsed
     * only when it differs from the stored copy.
     */
    public static void getKVConfigWithCallback(final IRNKVListener iCallBack) {
        if (isLoadingKV) {
            if (iCallBack != null) {
                mIRNKVListener.add(iCallBack);
            }
            return;
        } else {
            isLoadingKV = true;
        }

        // Listeners still queued at this point get a success result before the new fetch starts.
        // Each callback clears isLoadingKV only after notifying, so a listener that starts another
        // fetch from inside onResult is queued here instead of sent, and this loop releases it.
        for (IRNKVListener rn : mIRNKVListener) {
            rn.onResult(true);
        }
        mIRNKVListener.clear();

        if (iCallBack != null) {
            mIRNKVListener.add(iCallBack);
        }

        // Read once and captured by the callback, which uses it to reach the preferences file.
        final Context mContext = BRNManager.newInstance().getAppContext();

        HashMap map = new HashMap();
        // gumiho_version falls back in order: the manager's own value, then the SDK version, then
        // the app version name; if all three are empty, the key is left out.
        String version = getVersionName(mContext);
        if (!TextUtils.isEmpty(version)) {
            map.put("app_version", version);
        }
        if (!TextUtils.isEmpty(BRNManager.newInstance().getGumihoVersion())) {
            map.put("gumiho_version", BRNManager.newInstance().getGumihoVersion());
        } else if (!TextUtils.isEmpty(SDKVersionManager.getSDKVersion())) {
            map.put("gumiho_version", SDKVersionManager.getSDKVersion());
        } else if (!TextUtils.isEmpty(version)) {
            map.put("gumiho_version", version);
        }
        // Device-info strings are copied after app_version and gumiho_version, so a bundle key of
        // the same name replaces them. The fixed keys written below come later still and override
        // any bundle entry with their names. Entries with empty keys or values are skipped.
        Bundle commondata = BRNManager.newInstance().getCommonDeviceInfo();
        if (commondata != null) {
            Set<String> keys = commondata.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    String str = commondata.getString(key);
                    if (!TextUtils.isEmpty(str)) {
                        map.put(key, str);
                    }
                }
            }
        }
        map.put("app_id", BRNManager.newInstance().getAppID());
        map.put("platform", "android");
        map.put("server_id", BRNManager.newInstance().getServerId());
        map.put("role_id", BRNManager.newInstance().getRoleId());
        map.put("rn_support", BRNManager.newInstance().isRNSupported() ? "1" : "0");
        // The token is the current time in milliseconds passed through the manager's encrypt; if
        // encryption throws, the key is left out and the request is still sent.
        try {
            map.put("aes_token", BRNManager.newInstance().encrypt(String.valueOf(System.currentTimeMillis())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        BRNLogger.d("KV_Config", "get kv data from server : map = " + map.toString());
        IRnApi.requestKVConfig(map, BRNManager.newInstance().getCommonParams(), String.class).enqueue(new Callback<String>() {
            @Override
            public void onResponse(GumihoCalls<String> call, String str, int code) {
                JSONObject obj = null;
                // A null body skips parsing and falls through to the failure notice at the end of
                // this method.
                if (str != null) {
                    try {
                        obj = new JSONObject(str);
                    } catch (JSONException e) {
                        BRNLogger.d("KV_Config", "parse exception happened" + e.toString());
                        e.printStackTrace();
                    }

                    if (obj != null) {
                        try {
                            // Only a body whose "code" is 0 is accepted. A missing "code" or
                            // "data" makes getInt or getJSONObject throw JSONException, which is
                            // logged, and control falls through to the failure notice.
                            if (obj.getInt("code") == 0) {
                                JSONObject dataObj = obj.getJSONObject("data");
                                SharedPreferences mPreferences = mContext.getSharedPreferences("ReactKVConfig", 0);
                                String kvString = getKVString(mContext);

                                if (dataObj != null) {
                                    // The string is written and parsed only when it differs from
                                    // what is stored. Example: if the server returns the same JSON
                                    // as last time, nothing is written and mKVConfig is not
                                    // rebuilt, but the listeners are still told the fetch
                                    // succeeded.
                                    if (TextUtils.isEmpty(kvString) || !kvString.equals(dataObj.toString())) {
                                        SharedPreferences.Editor editor = mPreferences.edit();
                                        editor.putString("KVString", dataObj.toString());
                                        editor.putBoolean("success", true);
                                        // commit writes synchronously, so the stored string is in
                                        // place before the listeners run.
                                        editor.commit();

                                        parseKVConfig(dataObj);
                                        // Updating the in-memory copy keeps getKVString in step
                                        // with the new data without another read of preferences.
                                        KVSTRING = dataObj.toString();
                                    } else {
                                        nofiyKVListener(true);
                                        isLoadingKV = false;
                                        return;
                                    }
                                    nofiyKVListener(true);
                                    isLoadingKV = false;
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            BRNLogger.d("KV_Config", "get data failed " + e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        // The body was present but was not valid JSON; the listeners are told the
                        // fetch failed.
                        BRNLogger.d("KV_Config", "parse response failed");
                        nofiyKVListener(false);
                        isLoadingKV = false;
                        return;
                    }
                }
                // Reached when the body is null, "code" is not 0, or reading the fields threw;
                // each of these ends as a failure result.
                nofiyKVListener(false);
                isLoadingKV = false;
            }

            @Override
            public void onFailure(GumihoCalls<String> call, Throwable t) {
                // Transport-level failure: the listeners are told the fetch failed and the loading
                // flag is released.
                BRNLogger.d("KV_Config", "failed : " + t.toString());
                nofiyKVListener(false);
                isLoadingKV = false;
                t.printStackTrace();
            }
        });
    }

    /**
     * Copies and clears the queue before calling out, so a listener that registers again while
     * being notified lands in the queue for the next fetch rather than in this loop.
     */
    private static void nofiyKVListener(boolean success) {
        ArrayList list = new ArrayList();
        list.addAll(mIRNKVListener);
        mIRNKVListener.clear();
        for (Object listener : list) {
            ((IRNKVListener) listener).onResult(success);
        }
    }

    /**
     * Reads preferences only on the first call, when the in-memory copy is null; a missing entry
     * is cached as "".
     */
    public static String getKVString(Context context) {
        if (KVSTRING == null) {
            SharedPreferences mPreferences = context.getSharedPreferences("ReactKVConfig", 0);
            KVSTRING = mPreferences.getString("KVString", "");
        }
        return KVSTRING;
    }

    /**
     * Version name cached after the first successful lookup; "" means not looked up yet or not
     * found.
     */
    private static String app_version = "";

    /**
     * Returns the cached name when one exists, even if context is null. Otherwise it asks the
     * package manager for this app's own package and returns null on a null context or when the
     * lookup fails. A null versionName is not cached, so the next call looks it up again.
     */
    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(app_version)) {
            return app_version;
        }
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        String version = null;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
            app_version = version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Rebuilds mKVConfig from a stored JSON string and pushes two settings to the manager.
     * bundle_mode inside gsdkConfig must be a string of digits such as "1"; a numeric or non-digit
     * value throws, and the exception is logged. uiFreshMode must be a Boolean. An exception stops
     * the rest of the method, so a bad bundle_mode also skips uiFreshMode, but mKVConfig keeps the
     * newly parsed map.
     */
    public static void parseKVConfig(String dataObj) {
        try {
            mKVConfig = JSONUtil.parseJSONstr2Map(dataObj);
            BRNLogger.d("KV_Config", "data parsed :" + mKVConfig.size() + "   " + mKVConfig.toString());
            if (mKVConfig != null && mKVConfig.containsKey("gsdkConfig")) {
                Map rnKVConfig = (Map) mKVConfig.get("gsdkConfig");
                if (rnKVConfig.containsKey("bundle_mode")) {
                    int mode = Integer.parseInt((String) rnKVConfig.get("bundle_mode"));

                    BRNManager.newInstance().setBundleMode(mode);

                }
            }
            if (mKVConfig != null && mKVConfig.containsKey("uiFreshMode")) {
                boolean isFresh = (boolean) mKVConfig.get("uiFreshMode");
                BRNManager.newInstance().setFreshMode(isFresh);
            }

        } catch (Exception e) {
            BRNLogger.e("KV_Config", "" + e.toString());
        }
    }

    /**
     * Same steps as the String overload, for a response object that has already been parsed; it is
     * called only after a changed configuration has been stored.
     */
    public static void parseKVConfig(JSONObject dataObj) {
        BRNLogger.d("KV_Config", "parse the data begin");
        try {
            mKVConfig = JSONUtil.parseJSON2Map(dataObj);

            BRNLogger.d("KV_Config", "data parsed :" + mKVConfig.size() + "   " + mKVConfig.toString());

            if (mKVConfig != null && mKVConfig.containsKey("gsdkConfig")) {
                Map rnKVConfig = (Map) mKVConfig.get("gsdkConfig");
                if (rnKVConfig.containsKey("bundle_mode")) {
                    int mode = Integer.parseInt((String) rnKVConfig.get("bundle_mode"));

                    BRNManager.newInstance().setBundleMode(mode);

                }

            }
            if (mKVConfig != null && mKVConfig.containsKey("uiFreshMode")) {
                boolean isFresh = (boolean) mKVConfig.get("uiFreshMode");
                BRNManager.newInstance().setFreshMode(isFresh);
            }

        } catch (Exception e) {
            BRNLogger.e("KV_Config", "" + e.toString());
        }
    }

    /**
     * Rebuilds the activity caches from a V2 list response and returns the gecko channel names to
     * pull. An empty or missing scene list returns a new empty list and leaves every cache
     * untouched. reset does not clear geckoBundles or otherScene, so entries from earlier
     * responses stay there and are overwritten only when the same key comes again.
     */
    public static List<String> getGeckoNameFromScenes(ActivityListResponse mActivityListResponse) {
        // has data ,so reset cache
        if (mActivityListResponse.data != null && mActivityListResponse.data.scenes != null && mActivityListResponse.data.scenes.size() > 0) {
            reset();
        } else {
            return new ArrayList<String>();
        }

        List<Scene> scenes = mActivityListResponse.data.scenes;
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i) != null) {
                Scene scene = scenes.get(i);

                if (scene != null && scene.activities != null) {
                    for (int j = 0; j < scene.activities.size(); j++) {
                        Scene.MarketActivity acti = scene.activities.get(j);
                        if (acti != null) {
                            // Every activity is recorded by gecko channel name and by activity id,
                            // whatever its scene. Both maps are ConcurrentHashMaps, which reject
                            // null keys and values, so an activity without a channel name or id
                            // throws NullPointerException here.
                            geckoBundles.put(acti.geckoChannelName, acti);
                            bundles.put(acti.activityId, acti);
                            // icon_click activities are stored whole; home_show and war_end
                            // activities are split into their processes, each keyed by processId.
                            if (SCENE_CLICK.equals(scene.sceneId)) {
                                iconClickScene.put(acti.activityId, acti);
                            } else if (SCENE_HOME.equals(scene.sceneId) || SCENE_WAR_EDN.equals(scene.sceneId)) {
                                if (acti.mActivityProcessList != null) {
                                    for (int k = 0; k < acti.mActivityProcessList.size(); k++) {
                                        ActivityProcess ap = acti.mActivityProcessList.get(k);
                                        if (ap != null) {
                                            // Records the owning activity on each process so that
                                            // later lookups on the home_show and war_end maps can
                                            // report it.
                                            ap.activityId = acti.activityId;
                                            if (SCENE_HOME.equals(scene.sceneId)) {
                                                homeScene.put(ap.processId, ap);
                                            } else if (SCENE_WAR_EDN.equals(scene.sceneId)) {
                                                warScene.put(ap.processId, ap);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Activities in a scene with an empty id are kept only in
                                // geckoBundles and bundles.
                                if (!TextUtils.isEmpty(scene.sceneId)) {
                                    Map<String, Scene.MarketActivity> map = otherScene.get(scene.sceneId);
                                    if (map == null) {
                                        map = new ConcurrentHashMap<>();
                                        otherScene.put(scene.sceneId, map);
                                    }
                                    map.put(acti.activityId, acti);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Channel names are collected from geckoBundles as a whole, so channels from earlier
        // responses are included as well.
        return getGeckoPackages();
    }

    /**
     * Adds each channel not yet listed and then "common" unless the bundle mode is 1 or it is
     * already present. Example: channels "a" and "b" with bundle mode 0 give ["a", "b", "common"];
     * with mode 1 they give ["a", "b"]. When geckoBundles is empty, the list is returned
     * unchanged.
     */
    private static List<String> getGeckoPackages() {
        if (geckoBundles != null && geckoBundles.size() > 0) {
            for (Map.Entry<String, Scene.MarketActivity> entry : geckoBundles.entrySet()) {
                if (entry != null && entry.getValue() != null && !sAllPackageNameList.contains(entry.getValue().geckoChannelName)) {
                    sAllPackageNameList.add(entry.getValue().geckoChannelName);
                }
            }
            if (BRNManager.newInstance().getBundleMode() != 1
                    && !geckoBundles.containsKey(COMMON_BUNDLE_NAME)
                    && !sAllPackageNameList.contains(COMMON_BUNDLE_NAME)) {
                sAllPackageNameList.add(COMMON_BUNDLE_NAME);
            }
        }
        return sAllPackageNameList;
    }

    /**
     * Clears the per-response caches before a full refresh; geckoBundles and otherScene are not
     * cleared here.
     */
    private static void reset() {
        if (bundles != null) {
            bundles.clear();
        }
        if (homeScene != null) {
            homeScene.clear();
        }
        if (warScene != null) {
            warScene.clear();
        }
        if (iconClickScene != null) {
            iconClickScene.clear();
        }
    }

    /**
     * Asks the V2 activity list for one scene, icon_click when typeScene is empty, and hands the
     * listener the first returned scene with that id and a non-empty sceneUrl. On a non-zero code,
     * or when no scene matches, the listener is not called; on a transport failure it gets null.
     */
    public static void getRedIconClickData(final IActivtyResult listener, String typeScene, final String ruleId) {
        final String sence_type = TextUtils.isEmpty(typeScene) ? SCENE_CLICK : typeScene;
        HashMap map = new HashMap();
        map.put("deployment_type", GECKO_ONLINE);
        map.put("show_type", SHOW_TYPE_ALL);
        map.put("role_id", BRNManager.newInstance().getRoleId());
        map.put("server_id", BRNManager.newInstance().getServerId());
        map.put("scene_id", sence_type);
        map.put("rn_support", BRNManager.newInstance().isRNSupported() ? "1" : "0");
        String version = getVersionName(BRNManager.newInstance().getApplicatonContext());
        if (!TextUtils.isEmpty(version)) {
            map.put("app_version", version);
        }
        if (!TextUtils.isEmpty(BRNManager.newInstance().getGumihoVersion())) {
            map.put("gumiho_version", BRNManager.newInstance().getGumihoVersion());
        } else if (!TextUtils.isEmpty(SDKVersionManager.getSDKVersion())) {
            map.put("gumiho_version", SDKVersionManager.getSDKVersion());
        } else if (!TextUtils.isEmpty(version)) {
            map.put("gumiho_version", version);
        }

        // rule_id is sent only when one is given, narrowing the request to that rule.
        if (!TextUtils.isEmpty(ruleId)) {
            map.put("rule_id", ruleId);
        }
        try {
            map.put("aes_token", BRNManager.newInstance().encrypt(String.valueOf(System.currentTimeMillis())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        IRnApi.requestActivityListV2(map, BRNManager.newInstance().getCommonParams(), ActivityListResponse.class).enqueue(new Callback<ActivityListResponse>() {
            @Override
            public void onResponse(GumihoCalls<ActivityListResponse> call, ActivityListResponse msg, int code) {
                if (msg != null && msg.code == 0) {
                    BRNLogger.d("gsdk_bundle", "getRedIconClickData activityList");
                    ActivityListResponse.ActivityList data = msg.data;
                    if (data != null && data.scenes != null) {
                        for (int i = 0; i < data.scenes.size(); i++) {
                            Scene scene = data.scenes.get(i);
                            // Only a scene whose id matches the requested one and that carries a
                            // URL is reported, and the loop stops at the first such scene.
                            if (scene != null && listener != null && sence_type.equals(scene.sceneId) && !TextUtils.isEmpty(scene.sceneUrl)) {
                                listener.onResult(scene);
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(GumihoCalls<ActivityListResponse> call, Throwable t) {
                t.printStackTrace();
                listener.onResult(null);
            }
        });
    }

    /**
     * Same as the four-argument form with an empty invite code.
     */
    public static void openFaceActivityCheck(String sceneId, final IRelationShipListener listener, boolean isV3) {
        openFaceActivityCheck(sceneId, listener, isV3, "");
    }

    /**
     * Reports the activities of a scene as MarketActivity objects. With isV3 false it calls the V2
     * list and turns each matching scene into one entry; with isV3 true it goes through
     * getActivityListV3 and copies id, URL and in-game id from the cached entries.
     */
    public static void openFaceActivityCheck(final String sceneId, final IRelationShipListener listener, boolean isV3, String invite_code) {
        if (!isV3) {
            HashMap map = new HashMap();
            map.put("deployment_type", GECKO_ONLINE);
            map.put("show_type", SHOW_TYPE_ALL);
            map.put("role_id", BRNManager.newInstance().getRoleId());
            map.put("server_id", BRNManager.newInstance().getServerId());
            map.put("scene_id", sceneId);
            // The invite code is sent only for the "invite" scene, and a null code is sent as "".
            if ("invite".equals(sceneId)) {
                map.put("invite_code", invite_code == null ? "" : invite_code);
            }
            map.put("rn_support", BRNManager.newInstance().isRNSupported() ? "1" : "0");
            try {
                map.put("aes_token", BRNManager.newInstance().encrypt(String.valueOf(System.currentTimeMillis())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String version = getVersionName(BRNManager.newInstance().getApplicatonContext());
            if (!TextUtils.isEmpty(version)) {
                map.put("app_version", version);
            }
            if (!TextUtils.isEmpty(BRNManager.newInstance().getGumihoVersion())) {
                map.put("gumiho_version", BRNManager.newInstance().getGumihoVersion());
            } else if (!TextUtils.isEmpty(SDKVersionManager.getSDKVersion())) {
                map.put("gumiho_version", SDKVersionManager.getSDKVersion());
            } else if (!TextUtils.isEmpty(version)) {
                map.put("gumiho_version", version);
            }

            IRnApi.requestActivityListV2(map, BRNManager.newInstance().getCommonParams(), ActivityListResponse.class).enqueue(new Callback<ActivityListResponse>() {
                @Override
                public void onResponse(GumihoCalls<ActivityListResponse> call, ActivityListResponse msg, int code) {
                    // A non-zero code or a null message gives the listener null; a zero code with
                    // no data does not call the listener.
                    if (msg != null && msg.code == 0) {
                        BRNLogger.d("gsdk_bundle", "openFaceActivityCheck activityList");
                        ActivityListResponse.ActivityList data = msg.data;
                        if (data != null && data.scenes != null) {
                            List<Scene.MarketActivity> activities = new ArrayList<>();
                            for (int i = 0; i < data.scenes.size(); i++) {
                                Scene scene = data.scenes.get(i);
                                // Each matching scene becomes an entry whose id is the scene id,
                                // whose URL is the scene URL and whose in-game id is "". When no
                                // scene matches, the listener receives an empty list rather than
                                // null.
                                if (scene != null && listener != null && sceneId.equals(scene.sceneId)
                                        && !TextUtils.isEmpty(scene.sceneUrl)) {
                                    Scene.MarketActivity acti = new Scene.MarketActivity();
                                    acti.activityId = scene.sceneId;
                                    acti.activityUrl = scene.sceneUrl;
                                    acti.inGameId = "";
                                    activities.add(acti);
                                }
                            }
                            listener.onRelationShipResult(activities);
                        }
                    } else {
                        listener.onRelationShipResult(null);
                    }
                }

                @Override
                public void onFailure(GumihoCalls<ActivityListResponse> call, Throwable t) {
                    listener.onRelationShipResult(null);
                    t.printStackTrace();
                }
            });
        } else {
            // a full list request resets the loading state unless one is already running
            if (TextUtils.isEmpty(sceneId) && LoadingAcitveStatus != 1) {
                // Setting the status to 0 rather than leaving it at 2 makes getActivityListV3 send
                // a fresh request instead of answering with a cached success; a status of 3 is
                // also reset to 0.
                LoadingAcitveStatus = 0;
            }
            getActivityListV3(sceneId, new IActivityListListener() {
                @Override
                public void onFailed(String des) {
                    listener.onRelationShipResult(null);
                }

                @Override
                public void onSuccess(Map result) {
                    // For a full list that was answered from a cached success, the result is null,
                    // so the listener gets null here.
                    if (result == null || result.size() == 0) {
                        listener.onRelationShipResult(null);
                        return;
                    }
                    List<Scene.MarketActivity> activities = new ArrayList<>();
                    // For home_show and war_end the result is the homeScene or warScene map, whose
                    // values are ActivityProcess objects; for another scene it is that scene's
                    // MarketActivity map. Each entry is copied into a new MarketActivity carrying
                    // only URL, activity id and in-game id.
                    if (BundlePullApi.SCENE_HOME.equals(sceneId) || BundlePullApi.SCENE_WAR_EDN.equals(sceneId)) {
                        for (Object key : result.keySet()) {
                            ActivityProcess ap = (ActivityProcess) result.get(key);
                            Scene.MarketActivity marketActivity = new Scene.MarketActivity();
                            marketActivity.activityUrl = ap.url;
                            marketActivity.activityId = ap.activityId;
                            marketActivity.inGameId = ap.inGameId;
                            activities.add(marketActivity);
                        }
                        listener.onRelationShipResult(activities);
                    } else {
                        // For a full-list request, the result is the raw parsed response rather
                        // than a cache map, so no entries are copied and the listener gets an
                        // empty list.
                        if (!TextUtils.isEmpty(sceneId)) {
                            for (Object key : result.keySet()) {
                                Scene.MarketActivity acti = (Scene.MarketActivity) result.get(key);
                                Scene.MarketActivity marketActivity = new Scene.MarketActivity();
                                marketActivity.activityUrl = acti.activityUrl;
                                marketActivity.activityId = acti.activityId;
                                marketActivity.inGameId = acti.inGameId;
                                activities.add(marketActivity);
                            }
                            listener.onRelationShipResult(activities);
                        } else {
                            listener.onRelationShipResult(activities);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns a string value from the cpConfig section of the KV configuration, or "" when the key
     * is empty, the section or key is missing, or the value is not a String. Example: a numeric
     * value 3 under the key gives "".
     */
    public static String getCPConfigByKey(final String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (mKVConfig.containsKey("cpConfig")) {
            HashMap<String, Object> rndata = (HashMap<String, Object>) mKVConfig.get("cpConfig");
            if (rndata.containsKey(key) && rndata.get(key) instanceof String) {
                return (String) rndata.get(key);
            }
        }
        return "";
    }

    /**
     * Returns the dataConfig section as stored in the parsed configuration, or null when it is
     * absent.
     */
    public static List<HashMap<String, Object>> getPrefetchData() {
        if (mKVConfig.containsKey("dataConfig")) {
            List<HashMap<String, Object>> rndata = (List<HashMap<String, Object>>) mKVConfig.get("dataConfig");
            return rndata;
        } else {
            return null;
        }
    }

    /**
     * Returns any top-level configuration value as stored, or null when the key is absent.
     */
    public static Object getConfigByKey(final String key) {
        if (mKVConfig.containsKey(key)) {
            return mKVConfig.get(key);
        } else {
            return null;
        }
    }

    /**
     * Returns the reddotConfig section as stored, or null when it is absent.
     */
    public static HashMap<String, Object> getReddotConfig() {
        if (mKVConfig.containsKey("reddotConfig")) {
            HashMap<String, Object> rnConfig = (HashMap<String, Object>) mKVConfig.get("reddotConfig");
            return rnConfig;
        } else {
            return null;
        }

    }

    /**
     * A value that is not a List fails the cast and is turned into null by the catch.
     */
    public static List<Map<String, Object>> getPrefetchImage() {
        if (mKVConfig.containsKey("imageConfig")) {
            try {
                List<Map<String, Object>> list = (List<Map<String, Object>>) (mKVConfig.get("imageConfig"));
                return list;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }

    }


    /**
     * The flag must be stored as a Boolean; a missing key or any other type gives false.
     */
    public static boolean getFissionInviteTokenOn() {
        if (mKVConfig != null && mKVConfig.containsKey("fissionInviteTokenOn")) {
            try {
                return ((boolean) mKVConfig.get("fissionInviteTokenOn"));
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Takes every waiting full-list listener, empties the queue, and then calls each one with the
     * same result map, or with onFailed("") on failure. Listeners that register during these calls
     * wait for the next request.
     */
    private static void notifyResultListener(boolean success, Map<String, Object> map) {
        ArrayList list = new ArrayList();
        list.addAll(mActiveList);
        mActiveList.clear();
        for (IActivityListListener li : (ArrayList<IActivityListListener>) list) {
            if (success) {
                if (li != null) {
                    li.onSuccess(map);
                }
            } else {
                if (li != null) {
                    li.onFailed("");
                }
            }
        }
        list.clear();
    }

    /**
     * An empty scene_id asks for all scenes, which shares one request among callers through
     * mActiveList and LoadingAcitveStatus; a non-empty scene_id sends its own request and reports
     * only to the given listener.
     */
    public static void getActivityListV3(final String scene_id, final IActivityListListener listener) {
        if (TextUtils.isEmpty(scene_id)) {
            // After a successful full load, the caller and any other queued listeners are answered
            // at once with onSuccess(null) and no request is sent, so they must read the caches
            // themselves.
            if (LoadingAcitveStatus == 2) {
                //"2,loading complete ,got the data";
                if (listener != null) {
                    mActiveList.add(listener);
                }
                notifyResultListener(true, null);
                return;
            } else if (LoadingAcitveStatus == 1 || LoadingAcitveStatus == 0 || LoadingAcitveStatus == 3) {
                //"1,loading,  0: nothing data,  normal request";
                //"3,loading complete ,but failed data";
                if (listener != null) {
                    mActiveList.add(listener);
                }
                if (LoadingAcitveStatus == 1) {
                    return;
                }
            }
        }
        // The request is assembled inside the VersionCheckCallBack given to this call, and the
        // list it receives is sent as all_bundle_version.
        gi.a().a(new VersionCheckCallBack() {
            @Override
            public void onResult(List<HashMap<String, String>> list) {
                // A null list is treated as empty, so all_bundle_version is sent as "[]".
                if (list == null) {
                    list = new ArrayList<>();
                }
                // The TypeToken keeps the generic element type, which Gson needs to serialize the
                // list of maps as a JSON array.
                Type listType = new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType();
                Gson gson = new Gson();
                JsonArray jsonArray = gson.toJsonTree(list, listType).getAsJsonArray();
                String all_bundle_version = new Gson().toJson(jsonArray);
                if (TextUtils.isEmpty(scene_id)) {
                    // The status becomes 1 only when this callback runs, not when the listener was
                    // queued above.
                    LoadingAcitveStatus = 1;
                }
                HashMap map = new HashMap();
                map.put("deployment_type", GECKO_ONLINE);
                if (!TextUtils.isEmpty(scene_id)) {
                    map.put("scene_id", scene_id);
                }
                map.put("role_id", BRNManager.newInstance().getRoleId());
                map.put("server_id", BRNManager.newInstance().getServerId());
                map.put("rn_support", BRNManager.newInstance().isRNSupported() ? "1" : "0");

                String version = getVersionName(BRNManager.newInstance().getApplicatonContext());
                if (!TextUtils.isEmpty(version)) {
                    map.put("app_version", version);
                }
                if (!TextUtils.isEmpty(BRNManager.newInstance().getGumihoVersion())) {
                    map.put("gumiho_version", BRNManager.newInstance().getGumihoVersion());
                } else if (!TextUtils.isEmpty(SDKVersionManager.getSDKVersion())) {
                    map.put("gumiho_version", SDKVersionManager.getSDKVersion());
                } else if (!TextUtils.isEmpty(version)) {
                    map.put("gumiho_version", version);
                }
                try {
                    map.put("aes_token", BRNManager.newInstance().encrypt(String.valueOf(System.currentTimeMillis())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.put("all_bundle_version", all_bundle_version);
                IRnApi.requestRuleList(map, BRNManager.newInstance().getCommonParams(), String.class).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(GumihoCalls<String> call, String str, int code) {
                        // An empty body counts as a failure: a full-list request marks status 3
                        // and fails all queued listeners, and a scene request fails only its own
                        // listener.
                        if (TextUtils.isEmpty(str)) {
                            if (TextUtils.isEmpty(scene_id)) {
                                LoadingAcitveStatus = 3;
                                notifyResultListener(false, null);
                            } else if (listener != null) {
                                listener.onFailed(null);
                            }
                            return;
                        }
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(str);
                        } catch (JSONException e) {
                            BRNLogger.d("BundlePullAPI", "parse exception happened" + e.toString());
                            e.printStackTrace();
                        }

                        try {
                            // A body that is not JSON leaves obj null and takes the failure branch
                            // below; a missing "code" or "data" throws JSONException, which the
                            // catch handles the same way.
                            if (obj != null && obj.getInt("code") == 0) {
                                JSONObject dataObj = obj.getJSONObject("data");
                                Map<String, Object> result = JSONUtil.parseJSON2Map(dataObj);
                                // A full refresh clears the bundle, home_show, war_end and
                                // icon_click caches; a scene refresh clears only that scene's map.
                                // The clearing happens before the new entries are added, so a
                                // response that carries no entries for the scene leaves it empty.
                                if (TextUtils.isEmpty(scene_id)) {
                                    BundlePullApi.reset();
                                } else {
                                    if (SCENE_HOME.equals(scene_id)) {
                                        homeScene.clear();
                                    } else if (SCENE_WAR_EDN.equals(scene_id)) {
                                        warScene.clear();
                                    } else {
                                        Map<String, Scene.MarketActivity> map = otherScene.get(scene_id);
                                        if (map != null) {
                                            map.clear();
                                        }
                                    }
                                }
                                if (result != null && result.size() > 0) {
                                    // The data object maps scene ids to arrays of activity
                                    // objects; values that are not lists are skipped.
                                    for (String sceneKey : result.keySet()) {
                                        Object sceneValue = result.get(sceneKey);
                                        if (sceneValue instanceof ArrayList) {
                                            ArrayList activityList = (ArrayList) sceneValue;
                                            if (activityList != null && activityList.size() > 0) {
                                                for (int i = 0; i < activityList.size(); i++) {
                                                    Map<String, Object> data = (Map<String, Object>) activityList.get(i);
                                                    if (data != null) {
                                                        Scene.MarketActivity ma = parseMarketActivity(data);
                                                        // home_show and war_end entries are stored as
                                                        // ActivityProcess keyed by activityId, unlike
                                                        // getGeckoNameFromScenes, which keys them by
                                                        // processId.
                                                        if (SCENE_HOME.equals(sceneKey) || SCENE_WAR_EDN.equals(sceneKey)) {
                                                            ActivityProcess specilData = parseSpecilData(data);
                                                            if (specilData != null) {
                                                                if (SCENE_HOME.equals(sceneKey)) {
                                                                    homeScene.put(specilData.activityId, specilData);
                                                                } else {
                                                                    warScene.put(specilData.activityId, specilData);
                                                                }
                                                            }
                                                        } else {
                                                            if (ma != null) {
                                                                Map<String, Scene.MarketActivity> cache = otherScene.get(sceneKey);
                                                                if (cache == null) {
                                                                    // A scene not seen before gets a new
                                                                    // insertion-ordered synchronized map, registered
                                                                    // before its first entry is added.
                                                                    cache = Collections.synchronizedMap(new LinkedHashMap<String, Scene.MarketActivity>());
                                                                    otherScene.put(sceneKey, cache);
                                                                }
                                                                cache.put(ma.activityId, ma);
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }

                                }

                                // A full refresh marks status 2 and gives every queued listener
                                // the raw parsed data map (scene id to list of activity maps), not
                                // the caches. A scene refresh gives its listener the live cache
                                // map, which for another scene is null if no entries have ever
                                // arrived for it.
                                if (TextUtils.isEmpty(scene_id)) {
                                    LoadingAcitveStatus = 2;
                                    notifyResultListener(true, result);
                                } else {
                                    if (SCENE_HOME.equals(scene_id)) {
                                        if (listener != null)
                                            listener.onSuccess(homeScene);
                                    } else if (SCENE_WAR_EDN.equals(scene_id)) {
                                        if (listener != null)
                                            listener.onSuccess(warScene);
                                    } else {
                                        if (listener != null)
                                            listener.onSuccess(otherScene.get(scene_id));
                                    }
                                }
                            } else {
                                // A non-zero code takes the same failure path as an empty body.
                                if (TextUtils.isEmpty(scene_id)) {
                                    LoadingAcitveStatus = 3;
                                    notifyResultListener(false, null);
                                } else if (listener != null) {
                                    listener.onFailed(null);
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when "code" or "data" is missing or has the wrong type; the
                            // outcome is the same as an empty body.
                            e.printStackTrace();
                            if (TextUtils.isEmpty(scene_id)) {
                                LoadingAcitveStatus = 3;
                                notifyResultListener(false, null);
                            } else if (listener != null) {
                                listener.onFailed(null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(GumihoCalls<String> call, Throwable t) {
                        // A transport failure is reported the same way as an empty body.
                        if (TextUtils.isEmpty(scene_id)) {
                            LoadingAcitveStatus = 3;
                            notifyResultListener(false, null);
                        } else if (listener != null) {
                            listener.onFailed(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies the five activity fields into an ActivityProcess; each value must be a String or
     * absent, and any other type throws ClassCastException. For a non-null map the result is not
     * null, and missing keys leave their fields null.
     */
    public static ActivityProcess parseSpecilData(final Map<String, Object> data) {
        if (data == null) {
            return null;
        }
        ActivityProcess app = new ActivityProcess();
        app.activityId = (String) data.get("activity_id");
        app.url = (String) data.get("activity_url");
        app.inGameId = (String) data.get("in_game_id");
        app.max_package_version = (String) data.get("max_package_version");
        app.min_package_version = (String) data.get("min_package_version");
        return app;
    }

    /**
     * Copies the same fields into a MarketActivity, plus always_show_icon when present, which must
     * be a Boolean, and a MarketNotice when "notify" is a HashMap. Its type, count and custom
     * values must be strings.
     */
    public static Scene.MarketActivity parseMarketActivity(final Map<String, Object> data) {
        if (data == null) {
            return null;
        }
        Scene.MarketActivity acti = new Scene.MarketActivity();
        acti.activityId = (String) data.get("activity_id");
        acti.activityUrl = (String) data.get("activity_url");
        acti.inGameId = (String) data.get("in_game_id");
        acti.max_package_version = (String) data.get("max_package_version");
        acti.min_package_version = (String) data.get("min_package_version");
        if (data.containsKey("always_show_icon")) {
            boolean showIconAlways = (boolean) data.get("always_show_icon");
            acti.always_show_icon = showIconAlways;
        }
        Object notifyObj = data.get("notify");
        if (notifyObj != null && notifyObj instanceof HashMap) {
            HashMap notify = (HashMap) notifyObj;
            Scene.MarketNotice mn = new Scene.MarketNotice();
            mn.type = (String) notify.get("type");
            mn.count = (String) notify.get("count");
            mn.custom = (String) notify.get("custom");
            acti.mMarketNotice = mn;
        }
        return acti;
    }

    /**
     * Fetches notices for a scene, or a rule when rule_id is given, with the same common
     * parameters as the rule list. A zero code with no notices gives onSuccess(null), a non-zero
     * code gives onFailed("request failed"), and a transport failure gives onFailed(null).
     */
    public static void getNotifyListV3(final String scene_id, final String rule_id, final INotifyListener listener) {
        gi.a().a(new VersionCheckCallBack() {
            @Override
            public void onResult(List<HashMap<String, String>> list) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Serialized the same way as in getActivityListV3, with a null list sent as "[]".
                Type listType = new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType();
                Gson gson = new Gson();
                JsonArray jsonArray = gson.toJsonTree(list, listType).getAsJsonArray();
                String all_bundle_version = new Gson().toJson(jsonArray);
                HashMap map = new HashMap();
                map.put("deployment_type", GECKO_ONLINE);
                if (!TextUtils.isEmpty(scene_id)) {
                    map.put("scene_id", scene_id);
                }
                if (!TextUtils.isEmpty(rule_id)) {
                    map.put("rule_id", rule_id);
                }
                String version = getVersionName(BRNManager.newInstance().getApplicatonContext());
                if (!TextUtils.isEmpty(version)) {
                    map.put("app_version", version);
                }
                if (!TextUtils.isEmpty(BRNManager.newInstance().getGumihoVersion())) {
                    map.put("gumiho_version", BRNManager.newInstance().getGumihoVersion());
                } else if (!TextUtils.isEmpty(SDKVersionManager.getSDKVersion())) {
                    map.put("gumiho_version", SDKVersionManager.getSDKVersion());
                } else if (!TextUtils.isEmpty(version)) {
                    map.put("gumiho_version", version);
                }
                map.put("role_id", BRNManager.newInstance().getRoleId());
                map.put("server_id", BRNManager.newInstance().getServerId());
                map.put("rn_support", BRNManager.newInstance().isRNSupported() ? "1" : "0");
                try {
                    map.put("aes_token", BRNManager.newInstance().encrypt(String.valueOf(System.currentTimeMillis())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.put("all_bundle_version", all_bundle_version);
                IRnApi.requestNotifyList(map, BRNManager.newInstance().getCommonParams(), NofitfyResponse.class).enqueue(new Callback<NofitfyResponse>() {
                    @Override
                    public void onResponse(GumihoCalls<NofitfyResponse> call, NofitfyResponse msg, int code) {
                        if (msg != null && msg.code == 0) {
                            BRNLogger.d("gsdk_bundle", "getNotifyListV3");
                            List<NofitfyResponse.NotifyData> listTemp = msg.data;
                            if (listTemp == null || listTemp.size() == 0) {
                                listener.onSuccess(null);
                                return;
                            }
                            listener.onSuccess(listTemp);
                        } else {
                            listener.onFailed("request failed");
                        }
                    }

                    @Override
                    public void onFailure(GumihoCalls<NofitfyResponse> call, Throwable t) {
                        t.printStackTrace();
                        listener.onFailed(null);
                    }
                });
            }
        });


    }

    /**
     * Requests the fission invite URL, which is reported through onSuccess only when the response
     * has code 0 and a non-empty URL.
     */
    public static void getFissionUrl(IFissionUrlListener fissionUrlListener) {

        // the fission invite link request is gated by the fissionInviteTokenOn config
        if (!getFissionInviteTokenOn()) {
            fissionUrlListener.onFailed("invite config turn off");
            return;
        }
        HashMap map = new HashMap();
        map.put("role_id", BRNManager.newInstance().getRoleId());
        map.put("server_id", BRNManager.newInstance().getServerId());
        try {
            map.put("aes_token", BRNManager.newInstance().encrypt(String.valueOf(System.currentTimeMillis())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        GumihoCalls<FissionUrlResponse> gumihoCalls = IRnApi.requestFissionUrl(map, BRNManager.newInstance().getCommonParams(), FissionUrlResponse.class, true);
        // A null call object is reported as "please init gumiho sdk first", and no request is
        // sent.
        if (gumihoCalls == null) {
            fissionUrlListener.onFailed("please init gumiho sdk first");
            return;
        }

        gumihoCalls.enqueue(new Callback<FissionUrlResponse>() {
            @Override
            public void onResponse(GumihoCalls<FissionUrlResponse> call, FissionUrlResponse msg, int code) {
                if (msg != null && msg.code == 0) {
                    BRNLogger.d("gumiho", "getFissionUrl");
                    FissionUrlResponse.FissionUrl fissionUrl = msg.data;
                    if (fissionUrl != null && !TextUtils.isEmpty(fissionUrl.url)) {
                        if (fissionUrlListener == null) {
                            return;
                        }
                        fissionUrlListener.onSuccess(fissionUrl.url);
                    } else {
                        if (fissionUrlListener == null) {
                            return;
                        }
                        // A zero code with no URL is reported as a failure with an empty message.
                        fissionUrlListener.onFailed("");
                    }
                } else {
                    // A non-zero code passes the server's message to onFailed; a null response
                    // does not call the listener.
                    if (fissionUrlListener != null && msg != null) {
                        fissionUrlListener.onFailed(msg.message);
                    }
                }
            }

            @Override
            public void onFailure(GumihoCalls<FissionUrlResponse> call, Throwable t) {
                // A transport failure is reported with an empty message.
                if (fissionUrlListener != null)
                    fissionUrlListener.onFailed("");
            }
        });

    }
}
