/*
 * Builds flat JSON payloads for bundle download, page loading, open-url, subbundle and close
 * events, and passes every one to sendEvent, which is the one place in this class where anything
 * is handed on. Scene-scoped reports start from buildParams, which supplies the scene, module name
 * and version, and url. Module, download and subbundle reports start from a bare object with only
 * their own name and version keys. Each method then adds its own keys and a fixed tag. sendEvent
 * does nothing unless the release-bundle flag is on, and even then only tags beginning with
 * jw_time reach BRNManager's log call. No state is kept between calls.
 */
package app.zalrolio.internal;

import android.text.TextUtils;

import com.bytedance.react.framework.RNConfig;
import com.bytedance.react.framework.core.BRNManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleReporter {

    /**
     * runtime阶段 上报本地 bundle 是否存在
     */
    public static void reportLocalExist(String sceneId, String moduleVersion, String moduleName, String url, int success) {
        // The int flag is stored as its decimal string, so success 1 becomes status "1". A
        // JSONException from put is swallowed, and the object still goes to sendEvent with
        // whatever keys were added.
        JSONObject tea = buildParams(sceneId, moduleVersion, moduleName, url);
        String status = "" + success;
        try {
            tea.put("status", status);
        } catch (JSONException ignored) {
        }
        // Tag jw_local_exist does not start with jw_time, so sendEvent at most stamps version
        // fields on it and never logs it.
        sendEvent("jw_local_exist", tea);
    }

    /**
     * 上报业务 Activity 成功被拉起
     */
    public static void reportOpenUrl(String openUrl, String moduleName, String moduleVersion, String sceneId, int success) {
        JSONObject tea = buildParams(sceneId, moduleVersion, moduleName, openUrl);
        String status = "" + success;
        try {
            tea.put("status", status);
        } catch (JSONException e) {
        }
        // reportOpenUrl and reportOpenUrlFailed share this tag. A failure is told apart only by
        // the extra error_code and error_msg keys.
        sendEvent("jw_open_url", tea);
    }

    /**
     * 上报业务 Activity 拉起结果及错误信息
     */
    public static void reportOpenUrlFailed(String openUrl, String moduleName, String moduleVersion, String sceneId,
                                           int success, int errorCode, String errorMsg) {
        JSONObject tea = buildParams(sceneId, moduleVersion, moduleName, openUrl);
        String status = "" + success;
        try {
            tea.put("status", status);
            // error_code is sent as a string, so -2 becomes "-2". On Android's JSONObject, a null
            // errorMsg removes the key instead of storing a null value.
            tea.put("error_code", "" + errorCode);
            tea.put("error_msg", errorMsg);
        } catch (JSONException e) {
        }
        sendEvent("jw_open_url", tea);
    }

    /**
     * RN 容器加载失败
     *
     * @param errorCode         错误码
     * @param errorMsg          错误信息
     * @param loadWhereInWindow 窗口标识
     */
    public static void reportLoadFailed(String sceneId, String moduleVersion, String moduleName, String url, String loadWhereInWindow, int errorCode, String errorMsg) {
        // No status key is added here, unlike the open-url reports. The tag marks the failure, and
        // loadWhereInWindow is stored under window_id.
        JSONObject tea = buildParams(sceneId, moduleVersion, moduleName, url);
        try {
            tea.put("error_code", "" + errorCode);
            tea.put("error_msg", errorMsg);
            tea.put("window_id", loadWhereInWindow);
        } catch (JSONException e) {
        }
        sendEvent("jw_load_failed", tea);
    }

    /**
     * 开始加载业务jsbundle
     */
    public static void reportZalroLioStart(String moduleVersion, String moduleName) {
        // Starts from an empty object rather than buildParams, so no scene or url keys are
        // present.
        JSONObject tea = new JSONObject();
        try {
            //region 业务部分 module 自身 name 和 version
            tea.put("module_name", moduleName);
            tea.put("module_version", moduleVersion);
            //endregion
        } catch (JSONException e) {
        }
        sendEvent("jw_zalrolio_start_loading", tea);
    }

    /**
     * 结束加载业务jsbundle
     */
    public static void reportZalroLioFinished(String moduleVersion, String moduleName, long duration) {
        // duration goes in as a JSON number, not a string, unlike the int flags elsewhere in this
        // class.
        JSONObject tea = new JSONObject();
        try {
            //region 业务部分 module 自身 name 和 version
            tea.put("module_name", moduleName);
            tea.put("module_version", moduleVersion);
            //endregion
            tea.put("duration", duration);
        } catch (JSONException e) {
        }
        sendEvent("jw_zalrolio_loaded_finish", tea);
    }

    /**
     * 上报预加载
     */
    public static void reportZalroLioPreload(String moduleVersion, String moduleName, int isPreload) {
        // isPreload is stringified the same way as status, so 0 becomes "0".
        JSONObject tea = new JSONObject();
        try {
            //region 业务部分 module 自身 name 和 version
            tea.put("module_name", moduleName);
            tea.put("module_version", moduleVersion);
            //endregion
            //region 是否预加载判断
            tea.put("is_preload", "" + isPreload);
            //endregion
        } catch (JSONException e) {
        }
        sendEvent("jw_zalrolio_preload_call", tea);
    }

    /**
     * 开始加载 RN 页面
     */
    public static void reportStartLoading(String sceneId, String moduleVersion, String moduleName, String url, String loadWhereInWindow, long duration) {
        // The start, finish and time-to-interact page reports carry the same keys and differ only
        // in their tag.
        JSONObject tea = buildParams(sceneId, moduleVersion, moduleName, url);
        try {
            tea.put("duration", duration);
            tea.put("window_id", loadWhereInWindow);
        } catch (JSONException e) {
        }
        sendEvent("jw_start_loading", tea);
    }

    /**
     * 结束加载 RN 页面
     */
    public static void reportLoadedFinish(String sceneId, String moduleVersion, String moduleName, String url, String loadWhereInWindow, long duration) {
        JSONObject tea = buildParams(sceneId, moduleVersion, moduleName, url);
        try {
            tea.put("duration", duration);
            tea.put("window_id", loadWhereInWindow);
        } catch (JSONException e) {
        }

        sendEvent("jw_loaded_finish", tea);
    }

    /**
     * RN 加载完毕标识
     */
    public static void reportTimeToInteract(String sceneId, String moduleVersion, String moduleName, String url, String windowId, long duration) {
        // This is the only page report whose tag begins with jw_time, so with release bundles on
        // it is the one page report that sendEvent actually logs.
        JSONObject tea = buildParams(sceneId, moduleVersion, moduleName, url);
        try {
            tea.put("duration", duration);
            tea.put("window_id", windowId);
        } catch (JSONException e) {
        }
        sendEvent("jw_time_to_interact", tea);
    }

    /**
     * 页面关闭
     */
    public static void reportClosePage(String sceneId, String moduleVersion, String moduleName, String url, String windowId) {
        // Carries no duration or status, only the common keys plus window_id.
        JSONObject tea = buildParams(sceneId, moduleVersion, moduleName, url);
        try {
            tea.put("window_id", windowId);
        } catch (JSONException e) {
        }
        sendEvent("jw_close_page", tea);
    }

    /**
     * Shared base for scene-scoped reports. sceneId is joined with an empty string, so a null
     * scene is stored as the text "null", while a null module field or url drops its key. If a put
     * fails, the object is still returned with the keys added before the failure.
     */
    public static JSONObject buildParams(String sceneId, String moduleVersion, String moduleName, String url) {
        JSONObject tea = new JSONObject();
        try {

            tea.put("scene", sceneId + "");
            //region 业务部分 module 自身 name 和 version
            tea.put("module_version", moduleVersion);
            tea.put("module_name", moduleName);
            //endregion

            //region 整个加载的url
            tea.put("url", url);
            //endregion
        } catch (JSONException e) {
        }
        return tea;
    }


    /**
     * jsbundle下载
     */
    //region 开始下载
    public static void reportDownloadStart(String moduleName, String moduleVersion) {
        // Download reports take no scene or url. Their argument order is name before version, the
        // reverse of the load reports.
        JSONObject tea = new JSONObject();
        try {
            tea.put("module_name", moduleName);
            tea.put("module_version", moduleVersion);

        } catch (JSONException e) {
        }
        sendEvent("jw_jsbd_download_start", tea);
    }
    //endregion

    //region 下载结束
    public static void reportDownloadFinish(String moduleName, String moduleVersion, long duration) {
        JSONObject tea = new JSONObject();
        try {
            tea.put("module_name", moduleName);
            tea.put("duration", duration);
            tea.put("module_version", moduleVersion);

        } catch (JSONException e) {
        }
        sendEvent("jw_jsbd_download_finish", tea);
    }
    //endregion

    //region 下载失败
    public static void reportDownloadFailed(String moduleName, String moduleVersion, int error_code, String error_msg) {
        // error_code is stringified here, just as in the open-url and load failures.
        JSONObject tea = new JSONObject();
        try {
            tea.put("module_name", moduleName);
            tea.put("error_code", "" + error_code);
            tea.put("error_msg", error_msg);
            tea.put("module_version", moduleVersion);
        } catch (JSONException e) {
        }
        sendEvent("jw_jsbd_download_failed", tea);
    }
    //endregion

    //region 发送
    public static void sendEvent(String tag, JSONObject tea) {
        // With USE_RELEASE_BUNDLE off, every report is discarded here and tea is left untouched.
        if (RNConfig.USE_RELEASE_BUNDLE) {
            if (tea != null) {
                try {
                    tea.put("gumiho_version", BRNManager.newInstance().getGumihoVersion());
                    // is_split is "1" when BUNDLE_MODE equals SPLIT_MODE_FILE and "0" otherwise.
                    // Both stamps change the object the caller passed in.
                    tea.put("is_split", "" + (RNConfig.BUNDLE_MODE == RNConfig.SPLIT_MODE_FILE ? 1 : 0));
                } catch (JSONException e) {
                }
            }
            try {
                // 仅 jw_time 开头的事件会真正发送
                if (!TextUtils.isEmpty(tag) && tag.startsWith("jw_time")) {
                    // Matching tags get fixed sGumiho and Environment markers, and event_name is
                    // set to jw_time_to_interact for any matching tag. The object then goes out as
                    // a LogEventType_GumihoReport log.
                    tea.put("sGumiho", "1");
                    tea.put("Environment", BRNManager.newInstance().isSanbox() ? "sandbox" : "online");
                    tea.put("event_name", "jw_time_to_interact");
                    BRNManager.newInstance().sendLog("LogEventType_GumihoReport", tea);
                }
            } catch (Exception e) {
                // A null tea that reaches the jw_time branch throws from put and is caught here,
                // as is any exception from BRNManager inside this block.
                e.printStackTrace();
            }
        }
    }
    //endregion

    /**
     * 上报：subbundle开始加载
     */
    public static void reportSubbundleStart(String subName, String subVersion) {
        // Subbundle reports use sub_name and sub_version keys instead of the module keys.
        JSONObject tea = new JSONObject();
        try {
            tea.put("sub_name", subName);
            tea.put("sub_version", subVersion);
        } catch (JSONException e) {
        }
        sendEvent("jw_subbundle_start_loading", tea);
    }

    /**
     * 上报：subbundle结束加载
     */
    public static void reportSubbundleFinished(String subName, String subVersion, long duration, int status) {
        JSONObject tea = new JSONObject();
        try {
            tea.put("sub_name", subName);
            tea.put("duration", duration);
            tea.put("sub_version", subVersion);
            // status stays an int here, unlike the stringified status of the page reports.
            tea.put("status", status);
        } catch (JSONException e) {
        }
        sendEvent("jw_subbundle_loaded_finish", tea);
    }

    /**
     * 上报 gpsdk 签到
     *
     * @param err 错误信息
     */
    public static void reportGpsdkSign(String err) {
        JSONObject tea = new JSONObject();
        try {
            tea.put("err", err);
        } catch (JSONException e) {
        }
        // Its tag starts with jw_time, so it is one of only two tags in this class that sendEvent
        // logs.
        sendEvent("jw_time_gpsdk_sign", tea);
    }
}
