/*
 * Server-side binder stub for command calls: each incoming call is handed to the local
 * CommandDispatcher with the context given at construction. Async outcomes are wrapped back into
 * WebAidlCallback calls: true plus the result map on success, false plus a map carrying error_msg
 * on failure. WebAidlClient.invokeAsync unpacks exactly that shape.
 */
package gsdk.impl.webview.isolate;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.bytedance.ttgame.module.webview.aidl.Command.IWebAidlResultCallback;
import com.bytedance.ttgame.module.webview.api.WebViewService;
import com.bytedance.ttgame.module.webview.api.common.GSDKError;

import java.util.HashMap;
import java.util.Map;

public class WebAidlStub extends WebAidlInterface.Stub {

    /**
     * log tag
     */
    private static final String TAG = "gsdk_webview_service";

    private Context context;

    public WebAidlStub(Context ctx) {
        context = ctx;
    }

    @Override
    public void invokeAsync(int route, String actionName, Map params, WebAidlCallback callback) {
        // An exception escaping dispatch is only logged here and is not sent to the remote caller,
        // so that caller may never receive a callback.
        try {
            invokeAsyncLocal(route, actionName, params, callback);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * sync method call
     */
    @Override
    public Map invoke(int route, String actionName, Map params) {
        // Errors from CommandDispatcher come back as an error_msg map in the binder reply, so the
        // client receives them as data.
        return invokeSyncLocal(route, actionName, params);
    }

    /**
     * local sync call dispatcher
     */
    private Map invokeSyncLocal(int route, String actionName, Map params) {
        return CommandDispatcher.getInstance().executeSync(context, route, actionName, params);
    }

    /**
     * asyncCommandDispatcher
     */
    private void invokeAsyncLocal(int route, String actionName, Map params, final WebAidlCallback callback) {
        CommandDispatcher.getInstance().executeAsync(context, route, actionName, params, new IWebAidlResultCallback() {
            @Override
            public void onResult(String action, Object result) {
                if (callback != null) {
                    try {
                        // Async command results must be Maps for the cast below to succeed.
                        WebViewService.Companion.getInstance().webviewLogPrint(TAG, result.toString(), 2);
                        callback.onCallback(true, action, (Map) result);
                    } catch (RemoteException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }

            @Override
            public void onError(String action, GSDKError e) {
                if (callback != null) {
                    try {
                        // With a null error the map stays empty, so the client reads a null
                        // error_msg.
                        Map map = new HashMap<>();
                        if (e != null) {
                            map.put("error_msg", e.getMessage());
                        }
                        WebViewService.Companion.getInstance().webviewLogPrint(TAG, String.valueOf(e), 2);
                        callback.onCallback(false, action, map);
                    } catch (RemoteException e1) {
                        Log.e(TAG, e1.toString());
                    }
                }
            }
        });
    }
}
