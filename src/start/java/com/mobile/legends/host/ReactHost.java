package com.mobile.legends.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The React Native host's part that the desktop JVM lacks (RN's JS runtime and native maps), for
 * start.sh calls: 'com.mobile.legends.host.ReactHost.mount @activity MANAGER_CLASS PROPS_JSON'
 * mounts the view manager's view over the activity as RN's renderer does and sets its props
 * through the manager's @ReactProp setters; 'com.mobile.legends.host.ReactHost.props PROPS_JSON'
 * sets props of that view again. The events the view sends to JS print as
 * 'RN EVENT <view id> <event> <map>'.
 */
public class ReactHost {
    private static SimpleViewManager<View> manager;
    private static View view;

    @SuppressWarnings("unchecked")
    public static View mount(Activity activity, String managerClass, String props) throws Exception {
        manager = (SimpleViewManager<View>) Class.forName(managerClass).getDeclaredConstructor().newInstance();
        ReactApplicationContext react = new ReactApplicationContext(activity);
        react.onHostResume(activity);
        view = manager.createView(1, new ThemedReactContext(react, activity), null, null, new JSResponderHandler());
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        props(props);
        return view;
    }

    public static void props(String props) throws Exception {
        JSONObject values = new JSONObject(props);
        for (Iterator<String> names = values.keys(); names.hasNext(); ) {
            String name = names.next();
            for (Method setter : manager.getClass().getMethods()) {
                ReactProp prop = setter.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(name)) {
                    Object value = rn(values.get(name));
                    if (setter.getParameterTypes()[1] == float.class && value instanceof Number) {
                        value = ((Number) value).floatValue();
                    }
                    setter.invoke(manager, view, value);
                }
            }
        }
    }

    /** JSON as RN hands it to Java: objects as maps, arrays as arrays. */
    private static Object rn(Object value) throws Exception {
        if (value instanceof JSONObject) {
            List<Object> keysAndValues = new ArrayList<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                keysAndValues.add(key);
                keysAndValues.add(rn(((JSONObject) value).get(key)));
            }
            return JavaOnlyMap.of(keysAndValues.toArray());
        }
        if (value instanceof JSONArray) {
            Object[] items = new Object[((JSONArray) value).length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = rn(((JSONArray) value).get(i));
            }
            return JavaOnlyArray.of(items);
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** No RN native code: maps are plain Java maps. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }

    /** No JS runs: the events the views send to JS are printed, and kept as "event:name". */
    @Implements(ReactContext.class)
    public static class ShadowReactContext {
        public static final List<String> events = new ArrayList<>();

        @Implementation
        protected <T extends JavaScriptModule> T getJSModule(Class<T> module) {
            return module.cast(new RCTEventEmitter() {
                @Override
                public void receiveEvent(int target, String name, WritableMap event) {
                    System.out.println("RN EVENT " + target + " " + name + " " + event);
                    events.add(name + ":" + event.getString("name"));
                }

                @Override
                public void receiveTouches(String name, WritableArray touches, WritableArray changed) {
                }
            });
        }
    }
}
