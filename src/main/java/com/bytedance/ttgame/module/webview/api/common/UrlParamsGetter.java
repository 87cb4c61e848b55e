/*
 * Supplies the string map that InitConfig.getUrlParams returns, and is queried anew on each call.
 */
package com.bytedance.ttgame.module.webview.api.common;

import java.util.Map;

public interface UrlParamsGetter {
    Map<String, String> getUrlParams();

}
