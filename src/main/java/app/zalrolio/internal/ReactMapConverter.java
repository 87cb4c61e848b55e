/*
 * Converts maps between ReadableMap/WritableMap, org.json JSONObject and plain Java Maps. It
 * recurses into nested maps itself and hands nested arrays to ReactArrayConverter. Bridge numbers
 * become doubles in both the JSON and the Java output. bundleToMap flattens an Android Bundle into
 * String values. JSONException is rethrown unchecked via sneakyThrow.
 */
package app.zalrolio.internal;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactMapConverter {
    /**
     * Keys are visited in the iterator's order. For a Null entry, org.json's put(key, null)
     * removes the key instead of storing JSON null, so such keys are absent from the result.
     */
    public static JSONObject toJsonObject(ReadableMap readableMap) {
        try {
            JSONObject jsonObject = new JSONObject();
            ReadableMapKeySetIterator iter = readableMap.keySetIterator();
            while (iter.hasNextKey()) {
                String key = iter.nextKey();
                ReadableType type = readableMap.getType(key);
                switch (type) {
                    case Null:
                        jsonObject.put(key, null);
                        break;
                    case Boolean:
                        jsonObject.put(key, readableMap.getBoolean(key));
                        break;
                    case Number:
                        jsonObject.put(key, readableMap.getDouble(key));
                        break;
                    case String:
                        jsonObject.put(key, readableMap.getString(key));
                        break;
                    case Map:
                        jsonObject.put(key, ReactMapConverter.toJsonObject(readableMap.getMap(key)));
                        break;
                    case Array:
                        jsonObject.put(key, ReactArrayConverter.toJsonArray(readableMap.getArray(key)));
                    default:
                        break;
                }
            }
            return jsonObject;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Nested JSONObjects become HashMaps and JSONArrays become Object arrays. JSONObject.NULL
     * stays as that sentinel rather than becoming Java null.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) {
        try {
            Map<String, Object> map = new HashMap<>();
            Iterator keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String key = (String) keysItr.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                if (value instanceof JSONArray) {
                    value = ReactArrayConverter.toObjectArray((JSONArray) value);
                }

                map.put(key, value);
            }
            return map;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Unlike toJsonObject, a Null entry keeps its key, mapped to Java null.
     */
    public static Map<String, Object> toJavaMap(ReadableMap readableMap) {
        Map<String, Object> map = new HashMap<>();
        ReadableMapKeySetIterator iter = readableMap.keySetIterator();
        while (iter.hasNextKey()) {
            String key = iter.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    map.put(key, null);
                    break;
                case Boolean:
                    map.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    map.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Map:
                    map.put(key, ReactMapConverter.toJavaMap(readableMap.getMap(key)));
                    break;
                case Array:
                    map.put(key, ReactArrayConverter.toJavaArray(readableMap.getArray(key)));
                default:
                    break;
            }
        }
        return map;
    }

    /**
     * Each entry is removed from the input map after it is written. The caller's map is therefore
     * empty afterwards, and it must support Iterator.remove. A value of an unlisted type, such as
     * Long, is dropped without being written.
     */
    public static WritableMap toWritableMap(Map<String, Object> map) {
        WritableMap writableMap = Arguments.createMap();
        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
            Object value = entry.getValue();

            if (value == null) {
                writableMap.putNull(entry.getKey());
            } else if (value instanceof Boolean) {
                writableMap.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Double) {
                writableMap.putDouble(entry.getKey(), (Double) value);
            } else if (value instanceof Integer) {
                writableMap.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof String) {
                writableMap.putString(entry.getKey(), (String) value);
            } else if (value instanceof Map) {
                writableMap.putMap(entry.getKey(), ReactMapConverter.toWritableMap((Map<String, Object>) value));
            } else if (value.getClass() != null && value.getClass().isArray()) {
                writableMap.putArray(entry.getKey(), ReactArrayConverter.toWritableArray((Object[]) value));
            }

            iterator.remove();
        }

        return writableMap;
    }

    /**
     * Every value is read with getString, which gives null for a non-String value, so those keys
     * map to null. A null bundle yields an empty map. An exception leaves whatever was collected
     * before it.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if(bundle == null) {
            return map;
        }
        try {
            Set<String> keys = bundle.keySet();
            for(String key : keys) {
                map.put(key, bundle.getString(key));
            }
        } catch (Exception ignored) {

        }

        return map;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
