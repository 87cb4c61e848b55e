/*
 * Receives an outcome either as an object through onResult or as a GSDKError through onError, each
 * paired with the jsCallbackScript string.
 */
package com.bytedance.ttgame.module.webview.aidl.Command;

import com.bytedance.ttgame.module.webview.api.common.GSDKError;

public interface IWebAidlResultCallback {
    void onResult(String jsCallbackScript, Object obj);
    void onError(String jsCallbackScript, GSDKError error);
}
