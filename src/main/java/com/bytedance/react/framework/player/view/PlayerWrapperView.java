/*
 * Wraps a Player in a FrameLayout so that requests made before the real player exists are
 * remembered. Until setCurrentPlayer runs, listeners are queued and play and mute calls only set
 * flags. Once the player is attached, the queued listeners move to it, and an internal listener
 * re-applies the requested play or pause and mute state on each PLAYER_READY. Every player event
 * is also forwarded to React Native JavaScript, and the view pauses itself when detached.
 */
package com.bytedance.react.framework.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.player.GameLiveSdk;
import com.bytedance.react.framework.player.GameLivePlayerManager;
import com.bytedance.react.framework.player.depend.AppLogDepend;
import com.bytedance.react.framework.player.depend.GeckoDepend;
import com.bytedance.react.framework.player.depend.LogDepend;
import com.bytedance.react.framework.player.depend.MonitorDepend;
import com.bytedance.react.framework.player.depend.NetworkDepend;
import com.bytedance.ttgame.gamelive.framework.LiveConfig;
import com.bytedance.ttgame.gamelive.monitor.web.WebMonitorImpl;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class PlayerWrapperView extends FrameLayout implements Player, Player.PlayerListener {

    public static final String TAG = "PlayerWrapperView";
    /**
     * Null until setCurrentPlayer runs. Every forwarding method checks it, so earlier calls do
     * nothing beyond the recorded flags and queued listeners.
     */
    private Player player;
    private ArrayList<PlayerListener> listeners = new ArrayList<>();
    /**
     * These flags record the desired state whether or not a player exists. They are read on every
     * PLAYER_READY.
     */
    private boolean playRequested = false;
    private boolean muteRequested = false;
    private boolean unmuteRequested = false;
    private ThemedReactContext reactContext;

    /**
     * Posted only from play() after the null check, so player is set when this runs. pause()
     * removes every pending copy.
     */
    private Runnable delayedPlayRunnable = new Runnable() {
        @Override
        public void run() {
            player.play();
        }
    };

    public PlayerWrapperView(Context context) {
        this(context, null);
    }

    public PlayerWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof ThemedReactContext) {
            reactContext = (ThemedReactContext) context;
        }

        // The first view that is built sets up the SDK from BRNManager settings. init itself
        // skips repeat calls and non-main processes.
        if (!GameLiveSdk.isInitialized()) {
            LiveConfig.Builder build = new LiveConfig.Builder(true, new AppLogDepend(), new NetworkDepend());
            // The debug flag read from BRNManager also decides HttpClient sandbox mode inside
            // GameLiveSdk.init.
            build.setDebug(BRNManager.newInstance().isDebug())
                    .setServerRegion(BRNManager.newInstance().getServerRegion())
                    .setAlogDependClass(LogDepend.class)
                    .setGeckoDependClass(GeckoDepend.class)
                    .setWebMonitorDepend(WebMonitorImpl.class)
                    .setCommonMonitorDepend(MonitorDepend.class);
            GameLiveSdk.init(context, build.build());
        }
    }

    /**
     * Sends each player event to JavaScript as a map holding name and params, where params is the
     * JSON as a string. It goes under NATIVE_EVENT_NAME and is keyed by this view's id so it
     * reaches the matching component. Without a ThemedReactContext the event is dropped.
     */
    @Override
    public void onEvent(int state, String name, JSONObject data) {
        String json = data.toString();
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("name", name);
        writableMap.putString("params", data.toString());

        if (getContext() instanceof ThemedReactContext) {
            Log.e(TAG, " --- > " + getId() +  " "  + name + " " + json + " " + hashCode());
            ((ThemedReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), GameLivePlayerManager.NATIVE_EVENT_NAME, writableMap);
        }
    }

    /**
     * This may be called only once; a second call throws IllegalStateException. The player's view
     * becomes a child of this layout.
     */
    public void setCurrentPlayer(Player player) {
        if (this.player != null) {
            throw new IllegalStateException("player has been set");
        }
        this.player = player;
        addView(player.getView());
        // Hands the queued listeners to the player and empties the queue, so later add and remove
        // calls go straight to the player.
        for (PlayerListener listener : listeners) {
            this.player.addListener(listener);
        }
        listeners.clear();
        this.player.addListener(this); // add prop event listener
        // add inter event listener

        this.player.addListener(new PlayerListener() {
            @Override
            public void onEvent(int code, String name, JSONObject data) {


                // If play() was the last playback call, the player plays; otherwise it pauses. It
                // is then muted or unmuted only if one of those was requested, and its mute state
                // is left alone if neither was.
                if (PLAYER_READY.equals(name)) {
                    Log.d(TAG, " isCover " + isCovered());
                    if (playRequested) {
                        Log.d(TAG, " delay play ");
                        player.play();
                    } else {
                        Log.d(TAG, " delay pause ");
                        player.pause();
                    }

                    if (muteRequested) {
                        Log.d(TAG, " delay mute2222 ");
                        player.mute();
                    }
                    if (unmuteRequested) {
                        Log.d(TAG, " delay unMute2222 ");
                        player.unmute();
                    }
                }
            }
        });
    }

    @Override
    public void play() {
        // Recorded even without a player, so PLAYER_READY can start playback later. With a player,
        // play runs now and again at 200, 400, 600, 800 and 1000 ms.
        playRequested = true;
        if (player != null) {
            player.play();
            // retry play a few times after a delay
            postDelayed(delayedPlayRunnable, 200);
            postDelayed(delayedPlayRunnable, 400);
            postDelayed(delayedPlayRunnable, 600);
            postDelayed(delayedPlayRunnable, 800);
            postDelayed(delayedPlayRunnable, 1000);
        }
    }

    @Override
    public void pause() {
        playRequested = false;
        // Cancels any pending play retries, so a pause within 1000 ms of play is not undone.
        removeCallbacks(delayedPlayRunnable);
        if (player != null) {
            Log.d(TAG, "  pause ");
            player.pause();
        }
    }

    @Override
    public void mute() {
        muteRequested = true;
        unmuteRequested = false;
        if (player != null) {
            Log.d(TAG, "   mute ");
            player.mute();
        }
    }

    @Override
    public void unmute() {
        // Only the latest mute state is applied again on PLAYER_READY.
        muteRequested = false;
        unmuteRequested = true;

        if (player != null) {
            Log.d(TAG, "   unMute ");
            player.unmute();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void destroy() {
        if (player != null) {
            player.destroy();
        }
    }

    @Override
    public void seekTo(int second) {
        if (player != null) {
            player.seekTo(second);
        }
    }

    @Override
    public void invokeJsMethod(String method, String... params) {
        if (player != null) {
            player.invokeJsMethod(method, params);
        }
    }

    @Override
    public void setInterceptSlide(boolean interceptSlide) {
        if (player != null) {
            player.setInterceptSlide(interceptSlide);
        }
    }

    /**
     * addListener and removeListener act on the queue while no player is set, and on the player
     * afterwards.
     */
    @Override
    public void addListener(PlayerListener listener) {
        if (player != null) {
            player.addListener(listener);
        } else {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(PlayerListener listener) {
        if (player != null) {
            player.removeListener(listener);
        } else {
            listeners.remove(listener);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Without a player the URL is dropped, not queued, so setCurrentPlayer must come before
     * loadUrl or loadData.
     */
    @Override
    public void loadUrl(String url) {
        if (player != null) {
            Log.d(TAG, "loadUrl   " + url);
            player.loadUrl(url);
        }
    }

    @Override
    public void loadData(Map<String, Object> data) {
        if (player != null) {
            Log.d(TAG, "loadData  ");
            player.loadData(data);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow " + isCovered());
    }

    /**
     * pause() also clears playRequested, so a later PLAYER_READY pauses instead of playing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow ");
        pause();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Returns true when the view has no on-screen area or its visible rectangle is smaller than
     * its measured size. For example, a 1080x600 view with only 1080x400 visible counts as
     * covered. Here the result is only logged.
     */
    protected boolean isCovered() {
        boolean isCover = false;
        Rect rect = new Rect();
        boolean currentVisible = getGlobalVisibleRect(rect);

        if (!currentVisible || rect.width() < getMeasuredWidth() || rect.height() < getMeasuredHeight()) {
            isCover = true;
        }

        return isCover;
    }
}
