/*
 * Supplies an AgentWeb settings object that, after the library's default setup, adjusts layout,
 * viewport, user agent and media autoplay of the WebView it is applied to. Autoplay is read from
 * the "web_auto_play" preference, default true, each time settings are applied, and mirrored into
 * the public static autoPlayEnabled.
 */
package gsdk.impl.webview.isolate;

import com.bytedance.ttgame.gamelive.framework.util.SharedPrefsUtils;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;

/**
 * AgentWeb WebView 配置工具类
 */
public class WebViewSettings {
    
    // 是否开启音视频的自动播放
    public static boolean autoPlayEnabled = true;
    
    /**
     * 创建 AgentWeb 设置
     * 配置 WebView 的布局算法、视窗、User-Agent 和媒体自动播放
     * 
     * @return IAgentWebSettings 设置对象
     */
    public static IAgentWebSettings createSettings() {
        // bindAgentWebSupport has an empty body, so nothing extra is bound when AgentWeb hands
        // itself over.
        return new AbsAgentWebSettings() {
            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
            }
            
            @Override
            public IAgentWebSettings toSetting(WebView webView) {
                // 调用父类方法以正确初始化 WebSettings
                super.toSetting(webView);
                
                // getWebSettings holds what super.toSetting prepared, so the super call above must
                // come first.
                WebSettings webSettings = getWebSettings();
                
                // SDK 19 使用软件渲染层
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                
                // 设置布局算法
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // API 19 and later get text autosizing; on exactly API 19 the software layer
                    // above applies as well.
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } else {
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }
                
                // 设置宽视窗
                webSettings.setUseWideViewPort(true);
                // 设置概览模式
                webSettings.setLoadWithOverviewMode(true);
                
                // 追加自定义 User-Agent
                webSettings.setUserAgentString(
                        appendBdUserAgent(webSettings.getUserAgentString()));
                
                // 获取自动播放配置
                autoPlayEnabled = SharedPrefsUtils.getBoolean("web_auto_play", webView.getContext(), true);
                
                // Inverted on purpose: autoplay enabled means no user gesture is required before
                // media plays.
                webSettings.setMediaPlaybackRequiresUserGesture(!autoPlayEnabled);
                
                return this;
            }
        };
    }
    
    /**
     * 追加自定义 User-Agent 字符串
     * 
     * @param userAgent 原始 User-Agent
     * @return 追加自定义标识后的 User-Agent
     */
    private static String appendBdUserAgent(String userAgent) {
        // Appends a fixed identifier after a space to whatever user agent the settings already
        // had.
        return new StringBuilder(userAgent)
                .append(" BDWebView/3.11.0.0")
                .toString();
    }
}
