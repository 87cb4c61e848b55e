/*
 * Keeps WindowInterceptor handlers in insertion order and asks them whether a WindowRequest should
 * be blocked.
 */
package app.zalrolio.internal;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class HandlerChain {

    //拦截器链
    private List<WindowInterceptor> handlers = null;

    public void addHandler(WindowInterceptor handler){
        if (handler == null) {
            return;
        }
        if (handlers == null) {
            handlers = new LinkedList<>();
        }
        handlers.add(handler);
    }

    /**
     * A null request is always intercepted, and with no handlers nothing is. Otherwise the first
     * handler that both accepts and intercepts ends the scan, and later handlers are never asked.
     */
    boolean shouldIntercept(Context context, WindowRequest request) {
        if (request == null) {
            return true;
        }
        if (handlers == null || handlers.size() == 0) {
            return false;
        }
        boolean intercept = false;
        for (WindowInterceptor handler : handlers) {
            if (handler.accepts(request)) {
                if (handler.intercept(context, request)) {
                    intercept = true;
                    break;
                }
            }
        }
        return intercept;
    }



}
