/*
 * Binder stub that, on exit, runs the stored exit callback on the main thread and then clears it.
 */
package gsdk.impl.webview.isolate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.ttgame.module.webview.api.IExitWebViewCallback;

public class ExitCallbackStub extends ExitAidlInterface.Stub{

    private Context context;

    private static final String TAG = "gsdk_webview_service";

    public ExitCallbackStub(Context ctx){
        context = ctx;
    }

    @Override
    public void exit(String param) {

        // exit returns at once, and onExit runs later on the main looper's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    IExitWebViewCallback exitCallback = WebViewActivityManager.Companion.getExitCallback();
                    if(exitCallback != null){
                        exitCallback.onExit();
                        // Clearing the callback after onExit makes a repeated exit do nothing; if
                        // onExit throws, the callback stays set.
                        WebViewActivityManager.Companion.setExitCallback(null);
                    }
                }catch (Exception e){
                    Log.e(TAG, e.toString());
                }

            }
        });

    }
}
