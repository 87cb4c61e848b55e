// Stand-in for the AgentWeb library (io.github.justson:agentweb-core, not served): the settings
// interface that the web page code extends.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings {
    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
