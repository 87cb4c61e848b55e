package com.lanrevo.Accountkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The account kit's web page in a full-screen dialog over the game. The page gets the game's
 * parameters on its URL and talks back through KitUnityJavaScriptNative ("UnityNative" in the
 * page's script); load errors go to the game object as OnReceivedError.
 */
public class KitWebDialog extends Dialog {
    private static final String JS_INTERFACE_NAME = "UnityNative";

    private final String m_sGameObjectName;
    private final String m_sLang;
    private WebView m_kWebView;
    private KitUnityJavaScriptNative m_kJavaScriptNative;

    @SuppressLint("SetJavaScriptEnabled")
    public KitWebDialog(Activity activity, String gameObjectName, String sURL, String sParam, String sLang, String sPlayerID, String sPlayerDeviceID) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        m_sGameObjectName = gameObjectName;
        m_sLang = sLang;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_kJavaScriptNative = new KitUnityJavaScriptNative(this);
        m_kWebView = new WebView(activity);
        WebSettings settings = m_kWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        m_kWebView.addJavascriptInterface(m_kJavaScriptNative, JS_INTERFACE_NAME);
        m_kWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && m_kJavaScriptNative != null) {
                    m_kJavaScriptNative.SendErrorMessageToUnity(error.getErrorCode() + " " + error.getDescription());
                }
            }
        });
        setContentView(m_kWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(false);

        String url = BuildUrl(sURL, sParam, sLang, sPlayerID, sPlayerDeviceID);
        Log.d(EntryPoint.TAG, "KitWebDialog, load: " + url);
        m_kWebView.loadUrl(url);
    }

    // The page's own parameters (a query string) come first, then the language, player and device.
    private static String BuildUrl(String sURL, String sParam, String sLang, String sPlayerID, String sPlayerDeviceID) {
        StringBuilder url = new StringBuilder(sURL);
        char separator = sURL.contains("?") ? '&' : '?';
        if (sParam != null && !sParam.isEmpty()) {
            url.append(separator).append(sParam);
            separator = '&';
        }
        url.append(separator).append("lang=").append(Uri.encode(sLang == null ? "" : sLang))
                .append("&playerid=").append(Uri.encode(sPlayerID == null ? "" : sPlayerID))
                .append("&deviceid=").append(Uri.encode(sPlayerDeviceID == null ? "" : sPlayerDeviceID));
        return url.toString();
    }

    public String GetGameObjectName() {
        return m_sGameObjectName;
    }

    public String GetNativeLanguage() {
        return m_sLang;
    }

    public void ReleaseResources() {
        if (m_kWebView != null) {
            m_kWebView.removeJavascriptInterface(JS_INTERFACE_NAME);
            m_kWebView.stopLoading();
            m_kWebView.destroy();
            m_kWebView = null;
        }
        m_kJavaScriptNative = null;
    }
}
