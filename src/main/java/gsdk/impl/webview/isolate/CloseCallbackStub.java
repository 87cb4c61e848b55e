/*
 * Binder stub that, when a remote process registers a callback, hands it to
 * WebViewActivityManager's companion as the exit handler.
 */
package gsdk.impl.webview.isolate;

import android.content.Context;

public class CloseCallbackStub extends CloseAidlInterface.Stub {

    Context context;

    public CloseCallbackStub(Context ctx) {
        context = ctx;
    }

    @Override
    public void registerCallback(WebAidlCallback callback) {
        WebViewActivityManager.Companion.setExitHandler(callback);
    }
}
