/*
 * Holds webview settings, normally assembled through Builder. Every field is final except
 * whiteList, which setWhiteList both persists to shared preferences and replaces in memory. The
 * URL parameters are not stored: getUrlParams asks the supplied getter on each call, with an empty
 * map as the fallback. The Builder defaults every boolean to false and leaves every object field
 * null.
 */
package com.bytedance.ttgame.module.webview.api.common;

import android.content.Context;

import com.bytedance.ttgame.gamelive.framework.util.SharedPrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitConfig {

    private final UrlParamsGetter urlParamsGetter;

    private final IWebViewLogger webViewLogger;

    /**
     * whether support detached process
     */
    private final boolean isDetachedProcess;

    private final boolean enableWebInterceptBackPress;


    /**
     * whether is debug mode, if not, default as release mode.
     */
    private final boolean isDebug;

    private final String aid;

    /**
     * The only field that can change after construction, and only through setWhiteList.
     */
    private List<String> whiteList;

    public boolean isDetachedProcess() {
        return isDetachedProcess;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isEnableWebInterceptBackPress() {
        return enableWebInterceptBackPress;
    }

    public IWebViewLogger getWebViewLogger() {
        return webViewLogger;
    }

    /**
     * When no getter was supplied, a fresh empty HashMap is returned on each call, so callers may
     * modify it. Otherwise the getter's map is returned as is, including null.
     */
    public Map<String, String> getUrlParams() {
        if (urlParamsGetter == null) {
            return new HashMap<>();
        }
        return urlParamsGetter.getUrlParams();
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    public String getAid() {
        return aid;
    }

    public void setWhiteList(List<String> whiteList, Context context) {
        // The list is saved under the key "bridge_white_list" before the field is assigned, so if
        // saving throws, the in-memory list stays unchanged.
        SharedPrefsUtils.putStringList("bridge_white_list", whiteList, context);
        this.whiteList = whiteList;
    }

    /**
     * No argument is validated, so nulls pass straight through. The parameter order differs from
     * the Builder's setters.
     */
    public InitConfig(UrlParamsGetter urlParamsGetter, IWebViewLogger webViewLogger,
                      boolean isDetachedProcess, boolean isDebug,
                      boolean enableWebInterceptBackPress, String aid, List<String> whiteList) {
        this.urlParamsGetter = urlParamsGetter;
        this.webViewLogger = webViewLogger;
        this.isDetachedProcess = isDetachedProcess;
        this.isDebug = isDebug;
        this.enableWebInterceptBackPress = enableWebInterceptBackPress;
        this.aid = aid;
        this.whiteList = whiteList;
    }


    /**
     * Each setter returns the same Builder so calls can be chained, and any option that is never
     * set keeps its default of false or null.
     */
    public static final class Builder {

        private boolean isDetachedProcess = false;

        private boolean isDebug = false;

        private boolean enableWebInterceptBackPress = false;

        private UrlParamsGetter urlParamsGetter;

        private IWebViewLogger webViewLogger;

        private List<String> whiteList;

        private String aid;

        public Builder isDetachedProcess(boolean pIsDetachedProcess) {
            isDetachedProcess = pIsDetachedProcess;
            return this;
        }

        public Builder isDebug(boolean pIsDebug) {
            isDebug = pIsDebug;
            return this;
        }

        public Builder enableWebInterceptBackPress(boolean pEnable) {
            enableWebInterceptBackPress = pEnable;
            return this;
        }

        public Builder setUrlParamsGetter(UrlParamsGetter getter) {
            this.urlParamsGetter = getter;
            return this;
        }


        public Builder setWebViewLogger(IWebViewLogger pLogger) {
            webViewLogger = pLogger;
            return this;
        }

        public final Builder setWhiteList(List<String> list) {
            this.whiteList = list;
            return this;
        }

        public final Builder setAid(String aid) {
            this.aid = aid;
            return this;
        }

        /**
         * Each call builds a new InitConfig, and the whitelist is passed as the same list object
         * rather than a copy.
         */
        public final InitConfig build() {
            return new InitConfig(
                    urlParamsGetter,
                    webViewLogger,
                    isDetachedProcess,
                    isDebug,
                    enableWebInterceptBackPress,
                    aid,
                    whiteList
            );
        }
    }

}
