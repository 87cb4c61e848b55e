/*
 * Client side of the WebView IPC: it keeps three static binder proxies, obtained from
 * WebBinderPool on a background thread, and routes command calls either to the local
 * CommandDispatcher or across processes depending on the current process name. bindServices fills
 * the proxies and then registers a close callback. invokeAsync and invokeSync send commands
 * through the command proxy, while notifyExit and registerCloseCommand use the exit and close
 * proxies. Errors are not thrown to callers: async calls report a GSDKError with code -1 through
 * the callback, and sync calls return a map holding an error_msg entry.
 */
package gsdk.impl.webview.isolate;

import android.app.Application;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.bytedance.ttgame.module.webview.aidl.Command.IWebAidlResultCallback;
import com.bytedance.ttgame.module.webview.api.WebViewService;
import com.bytedance.ttgame.module.webview.api.common.GSDKError;
import com.bytedance.ttgame.module.webview.api.util.ProcessUtils;

import java.util.HashMap;
import java.util.Map;

public class WebAidlClient {

    /**
     * These are shared proxies, written by the thread started in bindServices and read by every
     * public method; each may be null before the first bind finishes.
     */
    static protected WebAidlInterface aidlService;
    static protected ExitAidlInterface exitService;
    static protected CloseAidlInterface closeService;
    private static WebAidlClient instance = null;

    /**
     * webview process tag
     */
    private static final String WEBVIEW_PROCESS_TAG = "gsdk_webview";

    private static final String SERVICE_TAG = "gsdk_webview_service";

    private WebAidlClient() {
    }

    /**
     * webAidlClient instance
     */
    public static WebAidlClient getInstance() {
        if (instance == null) {
            synchronized (WebAidlClient.class) {
                if (instance == null) {
                    instance = new WebAidlClient();
                }
            }
        }
        return instance;
    }


    /**
     * get AIDL instance
     *
     * @param context context
     */
    public WebAidlInterface getAidlService(Context context) {
        // A missing or dead proxy triggers a bind, but the bind finishes on another thread, so
        // this call can still return null or the dead proxy, and a later call sees the new one.
        if (null == aidlService || !aidlService.asBinder().isBinderAlive()) {
            bindServices(context);
        }
        return aidlService;
    }

    /**
     * get exitService
     */
    public ExitAidlInterface getExitService(Context context) {
        if (null == exitService || !exitService.asBinder().isBinderAlive()) {
            bindServices(context);
        }
        return exitService;
    }

    /**
     * get closeService
     */
    public CloseAidlInterface getCloseService(Context context) {
        if (null == closeService || !closeService.asBinder().isBinderAlive()) {
            bindServices(context);
        }
        return closeService;

    }

    /**
     * create connection between processes
     *
     * @param context context
     */
    public void bindServices(Context context) {
        // Nothing is done when all three proxies exist and their binders are alive; one missing or
        // dead proxy rebinds all three.
        if (null != aidlService && null != exitService && null != closeService && aidlService.asBinder().isBinderAlive() && exitService.asBinder().isBinderAlive() && closeService.asBinder().isBinderAlive()) {
            return;
        }

        // WebBinderPool.getInstance blocks until the service connects, so the work runs on a
        // separate thread, and bindServices returns before the proxies are set.
        Thread binderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                WebBinderPool binderPool = WebBinderPool.getInstance(context);
                // An id the pool cannot serve yields a null binder, and asInterface turns that
                // into a null proxy.
                aidlService = WebAidlInterface.Stub.asInterface(binderPool.getBinder(WebBinderPool.AIDL_BINDER_ID));
                exitService = ExitAidlInterface.Stub.asInterface(binderPool.getBinder(WebBinderPool.EXIT_BINDER_ID));
                closeService = CloseAidlInterface.Stub.asInterface(binderPool.getBinder(WebBinderPool.CLOSE_BINDER_ID));
                // The callback is registered after closeService is set, because
                // registerCloseCommand reads it; when the other side reports success, it calls
                // finishAll on WebViewActivityManager.
                WebAidlClient.getInstance().registerCloseCommand(new WebAidlCallback.Stub() {
                    @Override
                    public void onCallback(boolean isSuccess, String action, Map result) {
                        if (isSuccess) {
                            WebViewActivityManager.Companion.getInstance().finishAll();
                        }
                    }
                });
            }
        });
        binderThread.setPriority(Thread.MAX_PRIORITY);
        binderThread.start();
    }

    /**
     * call Aidl's route asynchronously
     *
     * @param context context
     * @param route command route
     * @param actionName command name
     * @param params command params
     * @param callback command callback result
     */
    public void invokeAsync(Context context, int route, String actionName, Map params, IWebAidlResultCallback callback) {
        // Outside the gsdk_webview process the command runs on this process's dispatcher; with a
        // null context, or inside that process, it goes over IPC.
        if (context != null && !ProcessUtils.getProcessName(context).contains(WEBVIEW_PROCESS_TAG)) {
            CommandDispatcher.getInstance().executeAsync(context,route, actionName, params, callback);
        } else if (context != null && !ProcessUtils.getProcessName(context).contains(WEBVIEW_PROCESS_TAG)) {
            return;
        } else {
            // A null proxy is reported at once, without starting a bind.
            if (aidlService != null) {
                try {
                    // Params are replaced by an empty map so the remote side receives a map.
                    if (params == null) {
                        params = new HashMap();
                    }
                    if (aidlService.asBinder().isBinderAlive()) {
                        // This stub is a binder object: the remote process calls its onCallback,
                        // which turns the boolean outcome into onResult or onError.
                        aidlService.invokeAsync(route, actionName, params, new WebAidlCallback.Stub() {
                            @Override
                            public void onCallback(boolean isSuccess, String action, Map result) {
                                try {
                                    if (isSuccess) {
                                        callback.onResult(action, result);
                                    } else {
                                        // If a failed call carries a null result map, get throws,
                                        // and the catch below still reports the failure with the
                                        // exception text.
                                        callback.onError(action, new GSDKError(-1,(String) result.get("error_msg")));
                                    }

                                } catch (Exception e) {
                                    Log.e(SERVICE_TAG, e.toString());
                                    // This is also reached when callback.onResult itself throws;
                                    // that case is only logged, so a caller never sees onResult
                                    // and then onError for the same action.
                                    if (!isSuccess) {
                                        callback.onError(action, new GSDKError(-1,e.toString()));
                                    }
                                }
                            }


                        });
                    }else{
                        // The call is not retried; the caller gets an immediate error while the
                        // rebind runs in the background.
                        bindServices(context);
                        callback.onError(actionName, new GSDKError(-1,"service disconnected"));
                    }

                } catch (RemoteException e) {
                    Log.e(SERVICE_TAG, "" + e);
                    callback.onError(actionName, new GSDKError(-1,e.toString()));
                }
            } else {
                Log.e(SERVICE_TAG, "webAidlInterface is null");
                callback.onError(actionName, new GSDKError(-1,"webAidlInterface is null"));
            }
        }
    }

    /**
     * call Aidl's route synchronously
     *
     * @param context context
     * @param route command route
     * @param actionName command name
     * @param params command params
     * @return result
     */
    public Map invokeSync(Context context, int route, String actionName, Map params) {
        // Routing by process name works like this: app runs locally, app:webview returns the error
        // map, and app:gsdk_webview or a null context calls the remote service.
        if (context != null && !ProcessUtils.getProcessName(context).contains("webview")) {
            return CommandDispatcher.getInstance().executeSync(context, route, actionName, params);
        } else if (context != null && !ProcessUtils.getProcessName(context).contains(WEBVIEW_PROCESS_TAG)) {
            Map result = new HashMap();
            result.put("error_msg", "not in main process or webview process");
            return result;
        } else {
            if (aidlService != null) {
                try {
                    Map temp = null;
                    if (params == null) {
                        params = new HashMap();
                    }
                    // The remote map is returned as it is, and a RemoteException becomes an
                    // error_msg map, so callers check for error_msg rather than catch.
                    temp = aidlService.invoke(route, actionName, params);
                    return temp;
                } catch (RemoteException e) {
                    Log.e(SERVICE_TAG, e.toString());
                    Map result = new HashMap();
                    result.put("error_msg", e.toString());
                    return result;
                }
            } else {
                Log.e(SERVICE_TAG, "webAidlInterface is null；" + " action name is " + actionName + " params is" + String.valueOf(params));
                Map result = new HashMap();
                result.put("error_msg", "webAidlInterface is null");
                return result;
            }
        }

    }

    /**
     * call Exit callback
     */
    public void notifyExit(IWebAidlResultCallback callback) {
        Application application = WebViewService.Companion.getApplication();
        // Only a null application or the gsdk_webview process sends the exit; in any other process
        // this only logs.
        if (application != null && !ProcessUtils.getProcessName(application).contains(WEBVIEW_PROCESS_TAG)) {
            Log.e(SERVICE_TAG, "Process is not MainProcess or WebViewProcess");
        } else {
            if (exitService != null) {
                try {
                    // This reaches ExitCallbackStub on the service side, which runs and clears the
                    // stored exit callback.
                    exitService.exit("onExit");
                } catch (RemoteException e) {
                    Log.e(SERVICE_TAG, "" + e);
                }
            } else {
                Log.e(SERVICE_TAG, "exitAidlInterface is null");
            }
        }
    }

    /**
     * register close callback
     */
    public void registerCloseCommand(WebAidlCallback.Stub callback){
        Application application = WebViewService.Companion.getApplication();
        Log.d(SERVICE_TAG, "registerCloseCommand");
        // The process check is the same as in notifyExit; on the service side, CloseCallbackStub
        // stores the callback as the exit handler.
        if (application != null && !ProcessUtils.getProcessName(application).contains(WEBVIEW_PROCESS_TAG)) {
            Log.e(SERVICE_TAG, "Process is not MainProcess or WebViewProcess");
        } else {
            if (closeService != null) {
                try {
                    closeService.registerCallback(callback);
                } catch (RemoteException e) {
                    Log.e(SERVICE_TAG, "" + e);
                }
            } else {
                Log.e(SERVICE_TAG, "closeAidlInterface is null");
            }
        }
    }
}
