/*
 * Filters incoming MQTT notify messages and, for a bulletin-refresh message on the app-level
 * topic, opens the announcement dialog. handleNotifyMessage runs a fixed chain of checks and stops
 * at the first one that fails: the payload and topic must be present, the type must match, the
 * topic must match, no pager dialog may be showing and the bulletin feature must be enabled. The
 * topic, the showing check, the activity and the show action can each be injected; every null one
 * falls back to a global source. The singleton injects only nulls, while createForTest supplies
 * substitutes. resetForSDKDismiss stands apart and cancels any in-flight bulletin list fetch.
 */
package net.garrimex.data.logic.common;

import android.app.Activity;
import android.text.TextUtils;

import net.garrimex.common.ApiEndpoints;
import net.garrimex.common.AppInfo2;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.data.localize.data.BulletinDataHelper;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.helper.AnnouncementDialogHelper;
import net.garrimex.ui.helper.AnnouncementPagerDialogHelper;

import org.json.JSONObject;

/**
 * MQTT 通报：仅处理 {@code clientBulletinRefresh}（应用级 topic）。收到后调用 {@link AnnouncementDialogHelper#showAnnouncementDialog(Activity)} 展示；
 * {@link GarriMexRequest#cancelRequest(String)}（{@link ApiEndpoints#bulletinListPath}）取消待完成拉取。
 */
public final class BulletinNotifyCoordinator {

    private static final String TYPE_CLIENT_BULLETIN_REFRESH = "clientBulletinRefresh";

    private final String fixedAppLevelNotifyTopic;
    private final IsShowingSupplier isShowingSupplier;
    private final ActivitySupplier activitySupplier;
    private final Runnable showAction;

    private BulletinNotifyCoordinator(String fixedAppLevelNotifyTopic,
                                      IsShowingSupplier isShowingSupplier,
                                      ActivitySupplier activitySupplier,
                                      Runnable showAction) {
        this.fixedAppLevelNotifyTopic = fixedAppLevelNotifyTopic;
        this.isShowingSupplier = isShowingSupplier;
        this.activitySupplier = activitySupplier;
        this.showAction = showAction;
    }

    private static final class Holder {
        /**
         * Built with every dependency null, so the production instance always uses MqttConfig,
         * AnnouncementPagerDialogHelper and HostActivity, and has no show action.
         */
        private static final BulletinNotifyCoordinator INSTANCE = new BulletinNotifyCoordinator(
                null, null, null, null);
    }

    public interface IsShowingSupplier {
        boolean isShowing();
    }

    public interface ActivitySupplier {
        Activity getActivity();
    }

    public static BulletinNotifyCoordinator getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 测试用：注入 topic、弹窗是否展示、Activity、以及收到通报后实际拉取+展示逻辑。
     */
    public static BulletinNotifyCoordinator createForTest(String fixedAppLevelNotifyTopic,
                                                        IsShowingSupplier isShowingSupplier,
                                                        ActivitySupplier activitySupplier,
                                                               Runnable showAction) {
        return new BulletinNotifyCoordinator(fixedAppLevelNotifyTopic, isShowingSupplier,
                activitySupplier, showAction);
    }

    /**
     * With no injected topic, MqttConfig is asked on every call, so the comparison always uses its
     * current value.
     */
    private String resolveAppLevelNotifyTopic() {
        if (fixedAppLevelNotifyTopic != null) {
            return fixedAppLevelNotifyTopic;
        }
        return MqttConfig.getInstance().getAppLevelTopic();
    }

    private boolean isPopupShowing() {
        if (isShowingSupplier != null) {
            return isShowingSupplier.isShowing();
        }
        return AnnouncementPagerDialogHelper.isAnyShowing();
    }

    private Activity resolveActivity() {
        if (activitySupplier != null) {
            return activitySupplier.getActivity();
        }
        return HostActivity.getHostActivity();
    }

    /**
     * For example, a clientBulletinRefresh message that arrives on any topic other than the
     * app-level one is dropped at the topic comparison, without any dialog state being read.
     */
    public void handleNotifyMessage(String topic, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(topic)) {
            return;
        }
        String type = jsonObject.optString("type", "");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (!TYPE_CLIENT_BULLETIN_REFRESH.equals(type)) {
            return;
        }
        if (!topic.equals(resolveAppLevelNotifyTopic())) {
            return;
        }
        // A refresh that arrives while a pager dialog is up is dropped, not queued, so a second
        // announcement never opens over the first.
        if (isPopupShowing()) {
            return;
        }
        if (!AppInfo2.isBulletinEnabled) {
            return;
        }
        // An injected action replaces both the activity lookup and the dialog call, so tests reach
        // this point without needing an Activity.
        Runnable action = showAction;
        if (action != null) {
            action.run();
            return;
        }
        Activity activity = resolveActivity();
        // A missing or finishing activity silently drops this refresh, and it is never retried.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AnnouncementDialogHelper.showAnnouncementDialog(activity);
    }

    /**
     * SDK dismiss 时使用：取消在途通报列表 HTTP 与 {@link BulletinDataHelper} 内请求。
     */
    public void resetForSDKDismiss() {
        // The HTTP request is cancelled by its path; the data helper's own fetch is cancelled
        // separately on the next line.
        GarriMexRequest.getInstance().cancelRequest(ApiEndpoints.bulletinListPath);
        BulletinDataHelper.INSTANCE.cancelInFlightFetch();
    }
}
