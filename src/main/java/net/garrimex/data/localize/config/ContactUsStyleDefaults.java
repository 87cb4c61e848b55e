/*
 * Builds the contact-us area's default JSON style and overlays a remote style on it. The defaults
 * hold an area shadow, a background fill and a gradient, plus a button node with its own fill,
 * gradient, white text, radius 12 and separate shadow. mergeContactUs deep-merges the remote over
 * a fresh default tree, and returns plain defaults when the remote is null or the merge throws.
 */
package net.garrimex.data.localize.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact us 区域默认样式与远程样式合并（defaults -> remote）。
 */
public final class ContactUsStyleDefaults {

    private ContactUsStyleDefaults() {
    }

    private static JSONObject backgroundFill(String colorHex) throws JSONException {
        // A null color becomes an empty string, because org.json drops a key whose value is put as
        // null, so the fill always keeps its color key.
        String c = colorHex != null ? colorHex : "";
        return new JSONObject().put("color", c).put("transparency", 1);
    }

    private static JSONObject deepMerge(JSONObject base, JSONObject override) throws JSONException {
        JSONObject merged = new JSONObject(base.toString());
        JSONArray names = override.names();
        if (names == null) {
            return merged;
        }
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            Object overrideValue = override.get(key);
            Object baseValue = merged.opt(key);
            // Recursion reaches nested nodes at any depth: {"button":{"shadow":{"enabled":true}}}
            // changes only button.shadow.enabled. It keeps textColor "#FFFFFF", borderRadius 12
            // and the area shadow as they are.
            if (overrideValue instanceof JSONObject && baseValue instanceof JSONObject) {
                overrideValue = deepMerge((JSONObject) baseValue, (JSONObject) overrideValue);
            }
            merged.put(key, overrideValue);
        }
        return merged;
    }

    private static JSONObject defaultAreaShadow() throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("color", "#16283C")
                .put("offsetX", 0)
                .put("offsetY", 0)
                .put("blur", 0)
                .put("opacity", 0);
    }

    /**
     * Built apart from the area shadow, so changing one default leaves the other unchanged; their
     * values are equal.
     */
    private static JSONObject defaultButtonShadow() throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("color", "#16283C")
                .put("offsetX", 0)
                .put("offsetY", 0)
                .put("blur", 0)
                .put("opacity", 0);
    }

    public static JSONObject defaultContactUsStyle() {
        try {
            JSONObject areaShadow = defaultAreaShadow();
            JSONObject button = new JSONObject()
                    .put("background", backgroundFill(""))
                    .put("gradient", defaultGradient(1))
                    .put("textColor", "#FFFFFF")
                    .put("borderRadius", 12)
                    .put("shadow", defaultButtonShadow());
            return new JSONObject()
                    .put("shadow", areaShadow)
                    .put("background", backgroundFill(""))
                    .put("gradient", defaultGradient(1))
                    .put("button", button);
        } catch (Exception e) {
            // On a build failure an empty object is returned, and mergeContactUs then merges the
            // remote onto that empty base.
            return new JSONObject();
        }
    }

    private static JSONObject defaultGradient(int direction) throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("colors", new JSONArray())
                .put("direction", direction);
    }

    /** defaults -> remote，remote 为 null 时等价于仅应用默认值。 */
    public static JSONObject mergeContactUs(JSONObject remoteOrNull) {
        if (remoteOrNull == null) {
            return defaultContactUsStyle();
        }
        try {
            return deepMerge(defaultContactUsStyle(), remoteOrNull);
        } catch (Exception e) {
            // Any merge failure drops every remote field and falls back to the defaults.
            return defaultContactUsStyle();
        }
    }
}
