/*
 * Converts arrays between the React Native bridge types, org.json and plain Java objects. Nested
 * values are converted recursively, and maps are handed to ReactMapConverter, which calls back
 * here for nested arrays. Bridge numbers are read as doubles, so an int 3 becomes 3.0.
 * JSONException is rethrown unchecked through sneakyThrow, so no method needs a throws clause.
 */
package app.zalrolio.internal;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactArrayConverter {
    /**
     * Each element is written at its own index. A Null element puts null at that index, and nested
     * maps and arrays are converted through the same type switch.
     */
    public static JSONArray toJsonArray(ReadableArray readableArray) {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < readableArray.size(); i++) {
                ReadableType type = readableArray.getType(i);
                switch (type) {
                    case Null:
                        array.put(i, (Object) null);
                        break;
                    case Boolean:
                        array.put(i, readableArray.getBoolean(i));
                        break;
                    case Number:
                        array.put(i, readableArray.getDouble(i));
                        break;
                    case String:
                        array.put(i, readableArray.getString(i));
                        break;
                    case Map:
                        array.put(i, ReactMapConverter.toJsonObject(readableArray.getMap(i)));
                        break;
                    case Array:
                        array.put(i, ReactArrayConverter.toJsonArray(readableArray.getArray(i)));
                    default:
                        break;
                }
            }
            return array;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * JSONObject elements become Maps and JSONArray elements become Object arrays. Other values,
     * including the JSONObject.NULL sentinel, are stored unchanged.
     */
    public static Object[] toObjectArray(JSONArray jsonArray) {
        try {
            Object[] array = new Object[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                Object element = jsonArray.get(i);
                if (element instanceof JSONObject) {
                    element = ReactMapConverter.toMap((JSONObject) element);
                }
                if (element instanceof JSONArray) {
                    element = ReactArrayConverter.toObjectArray((JSONArray) element);
                }
                array[i] = element;
            }
            return array;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Uses the same type mapping as toJsonArray but produces plain Java objects (Boolean, Double,
     * String, Map, Object[]). The output can be passed back to toWritableArray.
     */
    public static Object[] toJavaArray(ReadableArray readableArray) {
        Object[] array = new Object[readableArray.size()];
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableType type = readableArray.getType(i);
            switch (type) {
                case Null:
                    array[i] = null;
                    break;
                case Boolean:
                    array[i] = readableArray.getBoolean(i);
                    break;
                case Number:
                    array[i] = readableArray.getDouble(i);
                    break;
                case String:
                    array[i] = readableArray.getString(i);
                    break;
                case Map:
                    array[i] = ReactMapConverter.toJavaMap(readableArray.getMap(i));
                    break;
                case Array:
                    array[i] = ReactArrayConverter.toJavaArray(readableArray.getArray(i));
                default:
                    break;
            }
        }
        return array;
    }

    /**
     * Each type check is a separate if. A value of an unlisted type, such as Long or Float, pushes
     * nothing, so the output can be shorter than the input and later elements shift to lower
     * indices. Integer is pushed as int. A nested array must be an Object[], because the cast
     * throws ClassCastException for primitive arrays such as int[].
     */
    public static WritableArray toWritableArray(Object[] javaArray) {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < javaArray.length; i++) {
            Object element = javaArray[i];
            if (element == null) {
                array.pushNull();
            }
            if (element instanceof Boolean) {
                array.pushBoolean((boolean) element);
            }
            if (element instanceof Double) {
                array.pushDouble((double) element);
            }
            if (element instanceof Integer) {
                array.pushInt((int) element);
            }
            if (element instanceof String) {
                array.pushString((String) element);
            }
            if (element instanceof Map) {
                array.pushMap(ReactMapConverter.toWritableMap((Map<String, Object>) element));
            }
            if (element != null && element.getClass().isArray()) {
                array.pushArray(ReactArrayConverter.toWritableArray((Object[]) element));
            }
        }
        return array;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged. The
        // RuntimeException return type exists only so callers can write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
