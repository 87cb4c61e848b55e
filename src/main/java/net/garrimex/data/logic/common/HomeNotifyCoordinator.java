/*
 * Turns chat and task refresh notifications on the player-level topic into a single debounced
 * re-fetch of the help-center home, and only while that home is visible. notifyHelpCenterDidAppear
 * and notifyHelpCenterDidDisappear set a visibility flag, which gates both scheduling and the
 * delayed run. The fetcher comes from bindHelpCenterHomeFetcher and is held only weakly. Each
 * matching message cancels and reschedules one shared runnable, so a burst of messages gives one
 * fetch DEBOUNCE_MS after the last. Disappearing and resetForSDKDismiss cancel both the pending
 * run and any in-flight home request, and a reset also drops the fetcher until it is bound again.
 */
package net.garrimex.data.logic.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import net.garrimex.core.net.mqtt.config.MqttConfig;

import org.json.JSONObject;

/**
 * MQTT 通知：仅处理玩家维度 playerLevelTopic 下的 ongoingChatRefresh、ongoingTaskRefresh。
 * 收到后经 2s 防抖通过 {@link HelpCenterHomeFetcher} 重新拉取首页；仅在首页可见时调度。
 */
public final class HomeNotifyCoordinator {

    private static final String TYPE_ONGOING_CHAT_REFRESH = "ongoingChatRefresh";
    private static final String TYPE_ONGOING_TASK_REFRESH = "ongoingTaskRefresh";

    /**
     * MQTT 远端刷新首页：合并连续通知的防抖窗。
     */
    static final long DEBOUNCE_MS = 2000L;

    public interface HelpCenterHomeFetcher {
        void fetchHelpCenterHome();

        void cancelHelpCenterHome();
    }

    public static HomeNotifyCoordinator getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        /**
         * The production instance reads its topic from MqttConfig and debounces through a
         * main-looper Handler.
         */
        private static final HomeNotifyCoordinator INSTANCE = new HomeNotifyCoordinator(
                null, new HandlerDebounceScheduler());
    }

    /** 测试用：注入 topic + 可手动 flush 的防抖调度器 */
    public static HomeNotifyCoordinator createForTest(String fixedPlayerLevelNotifyTopic) {
        // The test instance ignores delays; the scheduled runnable only runs when
        // flushDebounceForTest is called.
        return new HomeNotifyCoordinator(fixedPlayerLevelNotifyTopic, new TestDebounceScheduler());
    }

    /**
     * 防抖调度抽象：生产用 Handler.postDelayed；测试用手动 flush。
     */
    private interface DebounceScheduler {
        void schedule(Runnable runnable, long delayMs);

        void cancel(Runnable runnable);
    }

    private static final class HandlerDebounceScheduler implements DebounceScheduler {
        /**
         * Because the Handler is bound to the main looper, the debounced fetch runs on the main
         * thread whatever thread posted it.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void schedule(Runnable runnable, long delayMs) {
            handler.postDelayed(runnable, delayMs);
        }

        @Override
        public void cancel(Runnable runnable) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Holds one slot: schedule overwrites it and ignores delayMs, and cancel clears it only when
     * given the same runnable instance.
     */
    static final class TestDebounceScheduler implements DebounceScheduler {
        private Runnable pending;

        @Override
        public void schedule(Runnable runnable, long delayMs) {
            this.pending = runnable;
        }

        @Override
        public void cancel(Runnable runnable) {
            if (pending == runnable) {
                pending = null;
            }
        }

        /**
         * The slot is cleared before the run, so a reschedule made during the run is kept rather
         * than wiped.
         */
        void flushPending() {
            Runnable runnable = pending;
            if (runnable != null) {
                pending = null;
                runnable.run();
            }
        }
    }

    /**
     * Starts out empty, so a run before any bind finds no fetcher and does nothing.
     */
    private WeakReference<HelpCenterHomeFetcher> homeFetcherRef = new WeakReference<>(null);
    private final String fixedPlayerLevelNotifyTopic;
    private final DebounceScheduler debounceScheduler;

    private boolean helpCenterVisible;

    /**
     * A single runnable instance is needed because removeCallbacks and the test cancel both match
     * by identity; a fresh instance per message would escape cancellation.
     */
    private final Runnable homeDebounceRunnable = new Runnable() {
        @Override
        public void run() {
            // Visibility is checked again at run time, in case it changed after the run was
            // scheduled.
            if (!helpCenterVisible) {
                return;
            }
            HelpCenterHomeFetcher f = homeFetcherRef.get();
            if (f == null) {
                return;
            }
            // Cancelling first drops any earlier home request, so only the newest fetch is left in
            // flight.
            f.cancelHelpCenterHome();
            f.fetchHelpCenterHome();
        }
    };

    private HomeNotifyCoordinator(String fixedPlayerLevelNotifyTopic,
                                  DebounceScheduler debounceScheduler) {
        this.fixedPlayerLevelNotifyTopic = fixedPlayerLevelNotifyTopic;
        this.debounceScheduler = debounceScheduler;
    }

    private String resolvePlayerLevelNotifyTopic() {
        if (fixedPlayerLevelNotifyTopic != null) {
            return fixedPlayerLevelNotifyTopic;
        }
        return MqttConfig.getInstance().getPlayerLevelTopic();
    }

    public void bindHelpCenterHomeFetcher(HelpCenterHomeFetcher fetcher) {
        this.homeFetcherRef = new WeakReference<>(fetcher);
    }

    /**
     * MQTT：仅玩家维度 topic + 消息 type 为 ongoingChatRefresh / ongoingTaskRefresh 时走防抖拉首页。
     */
    public void handleNotifyMessage(String topic, JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(topic)) {
            return;
        }
        String type = jsonObject.optString("type", "");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Other message types on this topic, and every message on any other topic, are ignored.
        if (topic.equals(resolvePlayerLevelNotifyTopic())) {
            if (TYPE_ONGOING_CHAT_REFRESH.equals(type) || TYPE_ONGOING_TASK_REFRESH.equals(type)) {
                scheduleHomeDebounce();
            }
        }
    }

    /**
     * 首页可见：记录可见状态并清 pending，之后由 MQTT 决定是否调度首页刷新。
     */
    public void notifyHelpCenterDidAppear() {
        helpCenterVisible = true;
        // Clears leftovers without fetching; a refresh after appearing only follows messages that
        // arrive later.
        debounceScheduler.cancel(homeDebounceRunnable);
    }

    /**
     * 首页不可见：清 pending 并取消在途首页请求。
     */
    public void notifyHelpCenterDidDisappear() {
        helpCenterVisible = false;
        cancelHomeDebounceAndInFlight();
    }

    /**
     * SDK dismiss 时：清 pending、取消在途首页请求、清弱引用。
     */
    public void resetForSDKDismiss() {
        helpCenterVisible = false;
        cancelHomeDebounceAndInFlight();
        // After a reset, both the debounced run and the cancel path find no fetcher until
        // bindHelpCenterHomeFetcher is called again.
        homeFetcherRef = new WeakReference<>(null);
    }

    private void cancelHomeDebounceAndInFlight() {
        debounceScheduler.cancel(homeDebounceRunnable);
        HelpCenterHomeFetcher f = homeFetcherRef.get();
        if (f != null) {
            f.cancelHelpCenterHome();
        }
    }

    /**
     * For example, with messages at 0, 1500 and 3000 ms, each one reschedules the run, so one
     * fetch happens at 5000 ms. Messages that arrive while the home is hidden are dropped, not
     * saved for later.
     */
    private void scheduleHomeDebounce() {
        if (!helpCenterVisible) {
            return;
        }
        debounceScheduler.cancel(homeDebounceRunnable);
        debounceScheduler.schedule(homeDebounceRunnable, DEBOUNCE_MS);
    }

    /**
     * 测试用：手动触发 pending 防抖（仅 createForTest 有效）。
     */
    void flushDebounceForTest() {
        // On the production Handler scheduler this does nothing.
        if (debounceScheduler instanceof TestDebounceScheduler) {
            ((TestDebounceScheduler) debounceScheduler).flushPending();
        }
    }
}
