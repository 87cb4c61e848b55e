package com.bytedance.react.framework.player.depend;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Offline package cache of the player pages. The host ships no offline packages, so every
 * request is left to the WebView (null).
 */
public class GeckoDepend implements com.bytedance.ttgame.gamelive.framework.depend.GeckoDepend {

    @Override
    public void init(Context context) {
    }

    @Override
    public WebResourceResponse interceptRequest(WebView webView, String url) {
        return null;
    }
}
