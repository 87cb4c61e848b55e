package com.bytedance.android.monitorV2.webview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bytedance.android.monitorV2.HybridMultiMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in (hybrid monitor SDK): the WebView monitor. Each page event of a monitored WebView
 * class becomes one report ("webview_event") through HybridMultiMonitor and the configured
 * callback.
 */
public final class o {

    private static final o INSTANCE = new o();

    private volatile a_2 config = new a_2();

    public static o a() {
        return INSTANCE;
    }

    public a_2 c() {
        return new a_2();
    }

    public void a(a_2 config) {
        this.config = config;
    }

    public void i(WebView view) { event(view, "created", null, 0); }

    public void f(WebView view, String url) { event(view, "load_url", url, 0); }

    public void g(WebView view) { event(view, "resumed", null, 0); }

    public void e(WebView view) { event(view, "paused", null, 0); }

    public void c(WebView view) { event(view, "destroyed", null, 0); }

    public void k(WebView view) { event(view, "hidden", null, 0); }

    public void a(WebView view, String url, int progress) { event(view, "url_progress", url, progress); }

    public void a(WebView view, int progress) { event(view, "progress", null, progress); }

    public void b(WebView view, String url) { event(view, "page_finished", url, 0); }

    public void d(WebView view, String url) { event(view, "page_started", url, 0); }

    public void a(WebView view, int errorCode, String description, String failingUrl) {
        event(view, "error:" + description, failingUrl, errorCode);
    }

    public void a(WebView view, WebResourceRequest request, WebResourceError error) {
        event(view, "request_error", request != null ? String.valueOf(request.getUrl()) : null,
                error != null ? error.getErrorCode() : 0);
    }

    public void a(WebView view, WebResourceRequest request, WebResourceResponse response) {
        event(view, "http_error", request != null ? String.valueOf(request.getUrl()) : null,
                response != null ? response.getStatusCode() : 0);
    }

    private void event(WebView view, String name, String url, int value) {
        a_2 current = config;
        if (!current.classes.contains(view.getClass().getCanonicalName())
                && !current.classes.contains(view.getClass().getSuperclass().getCanonicalName())) {
            return;
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("event", name).put("url", url).put("value", value)
                    .put("app_id", current.appId).put("app_key", current.appKey);
        } catch (JSONException ignored) {
            // keys and values are plain
        }
        HybridMultiMonitor.getInstance().report("webview_event", name, String.valueOf(value), extra);
        if (current.callback != null) {
            current.callback.a(name, value, null, extra);
        }
    }

    /** Config of the WebView monitor: b app id, e app key, a monitored classes, a callback. */
    public static final class a_2 {
        String appId;
        String appKey;
        List<String> classes = Arrays.asList();
        c_2 callback;

        public a_2 b(String appId) { this.appId = appId; return this; }

        public a_2 e(String appKey) { this.appKey = appKey; return this; }

        public a_2 a(String[] classes) { this.classes = Arrays.asList(classes); return this; }

        public a_2 a(c_2 callback) { this.callback = callback; return this; }
    }
}
