package com.bytedance.ttgame.framework.gbridge;

import android.util.Log;

import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeMethod;
import com.bytedance.ttgame.framework.gbridge.annotation.GBridgeParam;
import com.bytedance.ttgame.framework.gbridge.module.BaseModule;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes engine messages to module methods. A message is JSON
 * {"callName": name, "params": {...}, "callbackId": id}; the method with that
 * {@link GBridgeMethod#callName()} on the message's tunnel runs with its {@link GBridgeParam}s
 * taken from params (and the call's GBridgeContext). Answers and registered events go back
 * through the tunnel's EngineCall as JSON: {"callName", "callbackId", "data"} and
 * {"event", "data"}.
 */
public class GBridgeManager {
    private static final String TAG = "GBridgeManager";

    /** Sends a JSON message to the engine behind a tunnel. */
    public interface EngineCall {
        void callEngine(String message);
    }

    private static final class Route {
        final BaseModule module;
        final Method method;

        Route(BaseModule module, Method method) {
            this.module = module;
            this.method = method;
        }
    }

    private static final Map<String, EngineCall> sTunnels = new HashMap<>();
    private static final Map<String, Route> sRoutes = new HashMap<>();
    private static final Set<String> sEvents = new HashSet<>();

    public static synchronized void initTunnel(String tunnel, EngineCall engineCall) {
        sTunnels.put(tunnel, engineCall);
    }

    public static synchronized void registerModule(BaseModule module) {
        for (Method method : module.getClass().getMethods()) {
            GBridgeMethod bridgeMethod = method.getAnnotation(GBridgeMethod.class);
            if (bridgeMethod != null) {
                sRoutes.put(module.getBridgeTunnel() + "/" + bridgeMethod.callName(), new Route(module, method));
            }
        }
    }

    public static synchronized void registerEvent(String tunnel, String event) {
        sEvents.add(tunnel + "/" + event);
    }

    /** Sends a registered event to the engine; unregistered ones are dropped. */
    public static void sendEvent(String tunnel, String event, JSONObject data) {
        synchronized (GBridgeManager.class) {
            if (!sEvents.contains(tunnel + "/" + event)) {
                Log.w(TAG, "event not registered: " + event);
                return;
            }
        }
        JSONObject message = new JSONObject();
        try {
            message.put("event", event);
            message.put("data", data);
        } catch (JSONException ignored) {
        }
        send(tunnel, message);
    }

    static void send(String tunnel, JSONObject message) {
        EngineCall engineCall;
        synchronized (GBridgeManager.class) {
            engineCall = sTunnels.get(tunnel);
        }
        if (engineCall == null) {
            Log.w(TAG, "no tunnel " + tunnel);
            return;
        }
        engineCall.callEngine(message.toString());
    }

    public static void handleMsgFromEngine(String tunnel, String msg) {
        invoke(tunnel, msg);
    }

    /**
     * Runs the call at once and answers with what the method returns, or else with the result it
     * handed its context; null when the call cannot run.
     */
    public static String handleMsgFromEngineSync(String tunnel, String msg) {
        return invoke(tunnel, msg);
    }

    private static String invoke(String tunnel, String msg) {
        JSONObject message;
        try {
            message = new JSONObject(msg);
        } catch (JSONException e) {
            Log.e(TAG, "bad message " + msg);
            return null;
        }
        String callName = message.optString("callName");
        Route route;
        synchronized (GBridgeManager.class) {
            route = sRoutes.get(tunnel + "/" + callName);
        }
        if (route == null) {
            Log.e(TAG, "no method for " + callName + " on " + tunnel);
            return null;
        }
        JSONObject params = message.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        GBridgeContext context = new GBridgeContext(tunnel, callName, message.opt("callbackId"));
        Class<?>[] types = route.method.getParameterTypes();
        Annotation[][] annotations = route.method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String name = null;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof GBridgeParam) {
                    name = ((GBridgeParam) annotation).value();
                }
            }
            if (types[i] == GBridgeContext.class) {
                args[i] = context;
            } else {
                try {
                    args[i] = convert(params.opt(name == null ? "" : name), types[i]);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "bad param " + name + " for " + callName);
                    return null;
                }
            }
        }
        try {
            Object returned = route.method.invoke(route.module, args);
            if (returned != null) {
                return returned.toString();
            }
            return context.result == null ? null : context.result.toString();
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Log.e(TAG, callName + " failed", cause);
            return null;
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || value == JSONObject.NULL) {
            if (type == boolean.class) {
                return false;
            }
            if (type == int.class || type == long.class || type == double.class || type == float.class) {
                return convert(0, type);
            }
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
        }
        if (type == JSONObject.class && value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        if (type == JSONArray.class && value instanceof String) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException e) {
                return null;
            }
        }
        return type.isInstance(value) ? value : null;
    }
}
