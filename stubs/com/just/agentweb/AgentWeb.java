// Stand-in for the AgentWeb library (io.github.justson:agentweb-core, not served): the builder
// chain the web fragment calls, over a real WebView added to the given parent.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public class AgentWeb {
    private final WebView webView;
    private final WebCreator webCreator;
    private final WebLifeCycle webLifeCycle;

    private AgentWeb(WebView webView) {
        this.webView = webView;
        this.webCreator = new WebCreator(webView);
        this.webLifeCycle = new WebLifeCycle(webView);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /** Steps back in the page history; false when there is nothing to go back to. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        if (url != null) {
            webView.loadUrl(url);
        }
        return this;
    }

    public static class WebCreator {
        private final WebView webView;

        WebCreator(WebView webView) {
            this.webView = webView;
        }

        public WebView getWebView() {
            return webView;
        }
    }

    public static class WebLifeCycle {
        private final WebView webView;

        WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        public void onDestroy() {
            webView.stopLoading();
            webView.destroy();
        }
    }

    public static class Builder {
        private final Fragment fragment;
        private ViewGroup parent;
        private int index;
        private ViewGroup.LayoutParams params;
        private WebView webView;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private IAgentWebSettings settings;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.index = index;
            this.params = params;
            return this;
        }

        public Builder useDefaultIndicator() {
            return this;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        public Builder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        public Builder closeWebViewClientHelper() {
            return this;
        }

        public AgentWeb createAgentWeb() {
            if (webView == null) {
                webView = new WebView(fragment.requireContext());
            }
            if (settings != null) {
                settings.toSetting(webView);
            }
            if (webViewClient != null) {
                webView.setWebViewClient(webViewClient);
            }
            if (webChromeClient != null) {
                webView.setWebChromeClient(webChromeClient);
            }
            parent.addView(webView, Math.min(index, parent.getChildCount()), params);
            return new AgentWeb(webView);
        }
    }
}
