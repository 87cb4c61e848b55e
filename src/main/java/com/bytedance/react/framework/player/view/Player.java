/*
 * Defines the control surface shared by player views: playback, mute and seek commands, JavaScript
 * calls into the page, URL or data loading, and listeners. Listeners receive each event as a
 * numeric code, a name and a JSON payload. The string constants are event names, such as
 * PLAYER_READY, that listeners compare against.
 */
package com.bytedance.react.framework.player.view;

import android.view.View;

import java.util.Map;

import org.json.JSONObject;

public interface Player {

    String LOAD_URL = "load_url";
    String PAGE_READY = "page_ready";
    String PLAYER_READY = "player_ready";
    String STATE_CHANGE = "state_change";
    String ERROR = "error";
    String CURRENT_SECOND = "current_second";
    String CHANGE_PAGE_TYPE = "change_page_type";
    String CLOSE_PAGE = "close_page";
    String MUTE = "mute";

    void play();

    void pause();

    void mute();

    void unmute();

    void release();

    void destroy();

    void seekTo(int second);

    void invokeJsMethod(String method, String... params);

    void addListener(PlayerListener listener);

    void removeListener(PlayerListener listener);

    View getView();

    void loadUrl(String url);

    void loadData(Map<String, Object> data);

    void setInterceptSlide(boolean intercept);

    interface PlayerListener {

        void onEvent(int code, String name, JSONObject data);

    }
}
