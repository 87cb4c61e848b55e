package gsdk.impl.webview.isolate;

import com.bytedance.ttgame.module.webview.api.common.GSDKError;

/**
 * Turns a web view result code and its messages into the GSDKError handed to callers.
 */
public class ErrorConverter {

    public static GSDKError convert(int code, String message, String extraMessage) {
        return new GSDKError(code, message, code, extraMessage);
    }
}
