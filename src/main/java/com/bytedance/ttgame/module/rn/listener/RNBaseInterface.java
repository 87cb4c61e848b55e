/*
 * This contract lets a host app drive React Native pages and windows. It covers opening market
 * URLs; showing, hiding and closing windows; initialising with an RnConfig; pushing GameInfo;
 * sending events to RN; and querying activity notices and config values. Most results come back
 * through listener interfaces. The exceptions are the booleans from appOpenMarketUrl,
 * closeRNWindow and init, and the window list. Several queries come in pairs that differ only in
 * listener type: a GumihoNotifyListener receives parsed ActivityNotify objects, while a
 * GumihoConfigListener receives one raw string.
 */
package com.bytedance.ttgame.module.rn.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.react.framework.core.BRNWindowManager;
import com.bytedance.react.framework.core.IBRNWindow;
import com.bytedance.ttgame.module.rn.RnConfig;
import com.bytedance.ttgame.rn.market.IFissionUrlListener;

import java.util.List;
import java.util.Map;

public interface RNBaseInterface {

    /**
     * 提供给接入方windowId
     *
     * @param activity    当前Activity
     * @param rnPanelUrl  页面的Url
     * @param windowModel 窗口打开模式
     * @param prop        给页面传递的参数
     */
    boolean appOpenMarketUrl(Activity activity, String rnPanelUrl, String windowModel, Map<String, ?> prop, GumihoPageListener listener);

    /**
     * 供给业务方调用的用户显示一个RN的Window
     * @param activity 当前Activity
     * @param pageManageId 和下载闯入的页面Id一致
     * @param windowListener 打开窗口的监听浏览器
     */
    public void showRNWindow(Activity activity, String pageManageId, BRNWindowManager.IOperationWindowListener windowListener);

    /**
     * 供给业务方调用的 用户关闭一个RNWindow
     * @param activity 当前Activity
     * @param pageManageId 和下载闯入的页面Id一致
     * @param windowListener 打开窗口的监听浏览器
     */
    public void hideRNWindow(Activity activity, String pageManageId, BRNWindowManager.IOperationWindowListener windowListener);

    /**
     * 获取当前打开的Window窗口清单
     * @return 窗口List
     */
    public List<IBRNWindow> getOpenWindowList();

    /**
     * 关闭指定windowId 的窗口
     *
     * @param activity 当前Activity
     */
    public boolean closeRNWindow(Activity activity, String rnPageId, GumihoWindowListener gumihoWindowListener);

    /**
     * 关闭所有的Window 窗口
     *
     * @param activity 当前Activity
     */
    public void popAllWindow(Activity activity);

    /**
     * 重新初始化游戏
     *
     * @param context  当前的Context
     * @param config   游戏配置
     */
    public boolean init(Context context, RnConfig config);

    /**
     * 更新游戏的config
     */
    public void updateGameConfig(Activity activity, GameInfo config);

    /**
     * This takes the same Activity and GameInfo pair as updateGameConfig.
     */
    public void gameHomeDidLoadWithRoleId(Activity activity, GameInfo config);

    void initBundlePackages(Activity activity);

    /**
     * 双方预绑定函数
     */
    void invitationPreBind(Activity activity);

    void gameWarDidFinish(Activity activity);

    /**
     * 向RN发送通知
     *
     * @param activity
     * @param rnEventName RN侧的事件名称
     */
    void sendEventToRN(Activity activity, String rnEventName,String paramsKey,String paramsValue);

    /**
     * The result arrives through an IFissionUrlListener, not a return value.
     */
    void getFissionUrl(IFissionUrlListener listener);

    /**
     * 发送活动通知监听
     *
     * @param activity
     */
    void notifyIconClickSceneDid(Activity activity);

    /**
     * 查询活动通知
     *
     * @param activity
     */
    void queryActivityNotify(Activity activity, GumihoConfigListener listener);

    /**
     * In this overload the id query's result arrives as a list of ActivityNotify objects through
     * onSuccess, or as onFailed with no detail.
     */
    void queryActivityNotifyById(Activity activity, String id, GumihoNotifyListener listener);

    /**
     * This is the same id query, but the result arrives as one string through onsuccess; the
     * callback names here are lower-case, unlike GumihoNotifyListener's.
     */
    void queryActivityNotifyById(Activity activity, String id, GumihoConfigListener listener);

    /**
     * In this overload the type query reports a list of ActivityNotify objects.
     */
    void queryActivityNotifyByType(Activity activity, String type, GumihoNotifyListener listener);

    /**
     * In this overload the type query reports a single string through GumihoConfigListener.
     */
    void queryActivityNotifyByType(Activity activity, String type, GumihoConfigListener listener);

    /**
     * This call needs no Activity; the result is one string passed to onMarketListGet.
     */
    void fetchActivityUrlById(String activityId, GumihoMarketListener listener);

    void queryConfigValueByKey(Activity activity, String value, GumihoConfigListener listener);

    void copyCommonBundle(Context context);

    /**
     * Registers a listener that is handed UnityMessage objects.
     */
    void registerRNUnityNotificationListener(IUnityNotificationListener listener);

    /**
     * The result is a list of string maps through onSuccess, or onFailed with no detail.
     */
    void getSceneData(Activity activity, String data, GumihoDataListener listener);

    /**
     * openFaceCheck reports a single string through GumihoMarketListener, while openFaceVerify
     * below reports a list of string maps through GumihoActivityListener, though both take an
     * Activity and an id.
     */
    void openFaceCheck(Activity activity, String id, GumihoMarketListener listener);

    void openFaceVerify(Activity activity, String id, GumihoActivityListener listener);

    void openPage(Activity activity,Bundle bundle);
}
