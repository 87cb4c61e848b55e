/*
 * Acts as the React Native view manager for native game player views, each a PlayerWrapperView
 * that is created holding a WebViewPlayer. Props from JavaScript are forwarded to that wrapper one
 * at a time: a source loads HTML or a URL, and flags play, pause, mute, release or invoke script
 * methods on the page. Player events reach JavaScript under a bubbling event name registered here.
 * A static field exposes the most recent React context, and onDropViewInstance clears it when the
 * view holding it is removed.
 */
package com.bytedance.react.framework.player;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.react.framework.player.view.Player;
import com.bytedance.react.framework.player.view.PlayerWrapperView;
import com.bytedance.react.framework.player.web.WebViewPlayer;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

public class GameLivePlayerManager extends SimpleViewManager<PlayerWrapperView> {

    /**
     * Shared by every instance of this manager, not kept per view, and null before any view is
     * created or after the owning view is dropped.
     */
    public static ThemedReactContext context;
    private static String REACT_CLASS = "RNTGameLivePlayer";

    public static String NATIVE_EVENT_NAME = "onPlayerEvent";
    private static String JS_EVENT_NAME = "onPlayerEvent";

    private static String JS_METHOD_NAME = "method";
    private static String JS_PARAM_NAME = "param";

    private static String KEY_URI = "uri";
    private static String KEY_HTML = "html";
    private static String KEY_BASE_URL = "baseUrl";

    /**
     * One map for the whole manager, not one per view; each HTML source replaces it with a fresh
     * map before it is passed to that view.
     */
    private Map<String, Object> params;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected PlayerWrapperView createViewInstance(ThemedReactContext reactContext) {
        // This static field is overwritten for each new view, so it holds the context of the most
        // recently created one until a view with that context is dropped.
        context = reactContext;
        PlayerWrapperView playerWrapperView = new PlayerWrapperView(reactContext);
        // Every view gets a web-based player at creation, before any prop arrives, so later prop
        // setters always have a player to drive.
        Player videoPlayer = createWebViewPlayer(reactContext, null);
        playerWrapperView.setCurrentPlayer(videoPlayer);
        Log.e(REACT_CLASS, "createViewInstance " + playerWrapperView.hashCode());
        return playerWrapperView;
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Registers the native event key with a bubbled JavaScript handler name, so a component
        // listens through an onPlayerEvent prop.
        MapBuilder.Builder builder = MapBuilder.builder();
        builder.put(
                NATIVE_EVENT_NAME,
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", JS_EVENT_NAME)));
        return builder.build();
    }

    @Override
    public void onDropViewInstance(PlayerWrapperView root) {
        Log.e(REACT_CLASS, "onDropViewInstance " + root.hashCode());
        // Compares by identity, so dropping an older view whose context was already replaced
        // leaves the newer context in place.
        if (root.getContext() == context) {
            context = null;
        }
        // Playback is paused before the player is released; any exception is logged and swallowed
        // so the drop itself always completes.
        try {
            root.pause();
            root.release();
        } catch (Exception e) {
            Log.e(REACT_CLASS, "draop exception");
        }
    }

    @ReactProp(name = "source")
    public void setSource(PlayerWrapperView playerWrapperView, ReadableMap source) {
        // An html key takes priority over uri: a source holding both loads the HTML and never
        // reads the URL.
        if (source != null) {
            if (source.hasKey(KEY_HTML)) {
                String isHtml = "";
                String baseUrl = "";

                if (source.hasKey(KEY_HTML)) {
                    isHtml = source.getString(KEY_HTML);
                }

                if (source.hasKey(KEY_BASE_URL)) {
                    baseUrl = source.getString(KEY_BASE_URL);
                }

                // A missing or empty html or baseUrl is sent as an empty string, so the player
                // always receives both keys.
                params = new HashMap<>();
                params.put(KEY_HTML, TextUtils.isEmpty(isHtml) ? "" : isHtml);
                params.put(KEY_BASE_URL, TextUtils.isEmpty(baseUrl) ? "" : baseUrl);
                playerWrapperView.loadData(params);
            } else if (source.hasKey(KEY_URI)) {
                // A non-empty URI is loaded and then played; an empty one skips loading and only
                // resumes play on what is already there.
                String url = source.getString(KEY_URI);
                if (!TextUtils.isEmpty(url)) {
                    playerWrapperView.loadUrl(url);
                    playerWrapperView.play();
                } else {
                    playerWrapperView.play();
                }
            } else {
                // A source map with neither html nor uri, like a null source, just starts
                // playback.
                playerWrapperView.play();
            }
        } else {
            //播放
            Log.e(REACT_CLASS, " ----> setUrl  play");

            playerWrapperView.play();
        }
    }

    @ReactProp(name = "pause")
    public void pause(PlayerWrapperView playerWrapperView, boolean pause) {
        Log.e(REACT_CLASS, "pause " + pause);
        if (pause) {
            //暂停
            playerWrapperView.pause();
        } else {
            //播放
            playerWrapperView.play();
        }
    }

    @ReactProp(name = "mute")
    public void mute(PlayerWrapperView playerWrapperView,boolean mute) {
        //静音
        if (mute) {
            playerWrapperView.mute();
        } else {
            playerWrapperView.unmute();
        }
    }

    @ReactProp(name = "type")
    public void setType(PlayerWrapperView playerWrapperView, int type) {

    }

    @ReactProp(name = "release")
    public void release(PlayerWrapperView playerWrapperView,boolean release) {
        // False does nothing, so setting this prop back to false cannot undo an earlier release.
        if (release) {
            playerWrapperView.release();
        }
    }

    @ReactProp(name = "invokeJSMethod")
    public void invokeJSMethod(PlayerWrapperView playerWrapperView, ReadableMap param) {
        Log.d("PlayerWrapperView", " invokeJSMethod ");
        // Nothing happens unless the map has a non-empty method name; for example {method: "seek",
        // param: ["10"]} calls invokeJsMethod("seek", ["10"]).
        if (param != null && !TextUtils.isEmpty(param.getString(JS_METHOD_NAME))) {
            String methodName = param.getString(JS_METHOD_NAME);
            ReadableArray readableArray = param.getArray(JS_PARAM_NAME);
            if (readableArray != null) {
                // Each array entry is read as a string, so the array should hold strings only.
                String[] p = new String[readableArray.size()];
                for (int i = 0; i < readableArray.size(); i++) {
                    p[i] = readableArray.getString(i);
                }
                playerWrapperView.invokeJsMethod(methodName, p);
                return;
            }
            // With no param array the method is still invoked, with an empty argument list.
            playerWrapperView.invokeJsMethod(methodName, new String[]{});
        }
    }

    @ReactProp(name = "interceptSlide")
    public void interceptSlide(PlayerWrapperView playerWrapperView,boolean value) {
        playerWrapperView.setInterceptSlide(value);
    }


    private Player createWebViewPlayer(Context context, Activity activity) {
        return new WebViewPlayer(context);
    }
}
