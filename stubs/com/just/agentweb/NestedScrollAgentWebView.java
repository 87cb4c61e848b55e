// Stand-in for the AgentWeb library (io.github.justson:agentweb-core, not served): a plain WebView
// in place of the nested-scrolling one.
package com.just.agentweb;

import android.content.Context;
import android.webkit.WebView;

public class NestedScrollAgentWebView extends WebView {
    public NestedScrollAgentWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }
}
