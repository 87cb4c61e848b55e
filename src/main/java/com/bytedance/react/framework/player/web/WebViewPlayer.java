package com.bytedance.react.framework.player.web;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.react.framework.player.view.Player;
import com.bytedance.ttgame.gamelive.player.base.floating.DetailPlayerLayout;
import com.bytedance.ttgame.gamelive.player.base.floating.FloatingWindows;
import com.bytedance.ttgame.gamelive.player.webview.PlayerManager;
import com.bytedance.ttgame.gamelive.player.webview.floating.FloatingController;
import com.bytedance.ttgame.gamelive.player.webview.floating.FloatingManager;
import com.bytedance.ttgame.gamelive.player.webview.floating.FloatingPlayerView2;
import com.bytedance.ttgame.gamelive.player.webview.floating.PlayerRenderController;
import com.bytedance.ttgame.gamelive.player.webview.listener.PlayerEventBus;
import com.facebook.react.bridge.ReactContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Player of the RN view: the live page drawn by the render process into this view. Commands go to
 * the page as render requests; the page's events come back over PlayerEventBus. When this view's
 * own page (its render view's message, not the process-wide bus, which carries the floating
 * windows' pages too) switches to page type 1 or 2, the floating player or the fullscreen panel
 * opens over the game activity; their way back opens the detail dialog.
 */
public class WebViewPlayer extends FloatingPlayerView2 implements Player {

    private final List<PlayerListener> listeners = new ArrayList<>();
    private boolean interceptSlide;

    public WebViewPlayer(Context context) {
        super(context);
        Activity activity = context instanceof ReactContext
                ? ((ReactContext) context).getCurrentActivity()
                : context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            FloatingManager.INSTANCE.setActivity(activity);
        }
        FloatingManager.INSTANCE.setFloatingHost(DETAIL_DIALOG);
        getRenderView().addRequestListener(request -> {
            if (PlayerRenderController.EVENT_CHANGE_PAGE_TYPE.equals(request.optString(PlayerRenderController.KEY_METHOD_NAME))) {
                switchPage(request.optInt("type"));
            }
        });
    }

    /**
     * The game's page behind the floating windows: the detail dialog over the game activity. The
     * floating player's back button and the panel's minimise come back to it with the page's url.
     */
    private static final FloatingController DETAIL_DIALOG = new FloatingController() {
        @Override
        public void show(Context context, String url) {
            if (!isShowing()) {
                FloatingManager.INSTANCE.openWebDialog(url, 0, FloatingManager.INSTANCE.getActivity(), null);
            }
        }

        @Override
        public void hide(Context context, String url) {
            FloatingWindows.INSTANCE.dismissDetailPlayer();
        }

        @Override
        public boolean isShowing() {
            return DetailPlayerLayout.Companion.getCurrent() != null;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PlayerEventBus.INSTANCE.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        PlayerEventBus.INSTANCE.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void unmute() {
        unMute();
    }

    @Override
    public void seekTo(int second) {
        invokeJsb("seekTo", String.valueOf(second));
    }

    @Override
    public void invokeJsMethod(String method, String... params) {
        invokeJsb(method, params);
    }

    @Override
    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void loadUrl(String url) {
        PlayerManager.INSTANCE.setPreloadUrl(url);
        super.loadUrl(url);
    }

    @Override
    public void loadData(Map<String, Object> data) {
        try {
            getRenderView().finish(new JSONObject()
                    .put("request", "load_data")
                    .put("html", data.get("html"))
                    .put("base_url", data.get("baseUrl")));
        } catch (JSONException ignored) {
            // the values are strings
        }
    }

    @Override
    public void setInterceptSlide(boolean intercept) {
        interceptSlide = intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptSlide && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPlayerReady() {
        emit(PLAYER_READY, null);
    }

    @Override
    public void onPageReady() {
        emit(PAGE_READY, null);
    }

    @Override
    public void onError(int error) {
        emit(ERROR, pair("error", error));
    }

    @Override
    public void onStateChange(int state) {
        emit(STATE_CHANGE, pair("state", state));
    }

    @Override
    public void onCurrentSecond(float currentSecond) {
        emit(CURRENT_SECOND, pair("second", currentSecond));
    }

    @Override
    public void onClosePage() {
        emit(CLOSE_PAGE, null);
    }

    @Override
    public void onChangePageType(int pageType) {
        emit(CHANGE_PAGE_TYPE, pair("page_type", pageType));
    }

    private void switchPage(int pageType) {
        if (pageType == 1) {
            openFullPage();
        } else if (pageType == 2) {
            closeFullPage();
        }
    }

    @Override
    public void onMute(boolean isMute) {
        emit(MUTE, pair("mute", isMute));
    }

    @Override
    public void onLoadUrl(String url) {
        emit(LOAD_URL, pair("url", url));
    }

    private void emit(String name, JSONObject data) {
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(0, name, data != null ? data : new JSONObject());
        }
    }

    private static JSONObject pair(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
