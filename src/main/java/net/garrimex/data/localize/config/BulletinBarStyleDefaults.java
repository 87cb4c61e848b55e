/*
 * Supplies the bulletin bar's default style as a JSON tree and overlays a remote style on it.
 * defaultBulletinBarStyle assembles a fresh tree from the helper builders on every call: a shadow,
 * a corner radius of 16, a titleBar in mode 0 with a non-bold title, and a card, with every color
 * left empty. mergeBulletinBar deep-merges the remote object over those defaults and returns the
 * plain defaults when the remote is null or the merge throws.
 */
package net.garrimex.data.localize.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bulletin Bar 默认样式与远程样式合并（默认值与 Notice Bar 一致）。
 */
public final class BulletinBarStyleDefaults {

    private BulletinBarStyleDefaults() {
    }

    /**
     * Builds a fill node whose transparency is fixed at 1; every default here passes an empty
     * color, so the color must come from the remote style.
     */
    private static JSONObject backgroundFill(String colorHex) throws JSONException {
        return new JSONObject().put("color", colorHex).put("transparency", 1);
    }

    private static JSONObject deepMerge(JSONObject base, JSONObject override) throws JSONException {
        // Re-parsing the serialized base yields a deep copy, so the puts below never touch the
        // caller's base or its nested nodes.
        JSONObject merged = new JSONObject(base.toString());
        JSONArray names = override.names();
        if (names == null) {
            return merged;
        }
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            Object overrideValue = override.get(key);
            Object baseValue = merged.opt(key);
            // Only object-on-object recurses; arrays, scalars and JSON nulls replace the base
            // value wholesale. For example, base shadow {enabled:false,color:"#16283C",blur:0}
            // with override {"shadow":{"enabled":true}} keeps color and blur and sets enabled to
            // true.
            if (overrideValue instanceof JSONObject && baseValue instanceof JSONObject) {
                overrideValue = deepMerge((JSONObject) baseValue, (JSONObject) overrideValue);
            }
            merged.put(key, overrideValue);
        }
        return merged;
    }

    public static JSONObject defaultBulletinBarStyle() {
        try {
            JSONObject shadow = defaultShadow();
            JSONObject titleBar = new JSONObject()
                    .put("mode", 0)
                    .put("background", backgroundFill(""))
                    .put("gradient", defaultGradient(2))
                    ;
            titleBar.put("titleColor", "");
            titleBar.put("titleBold", false);
            titleBar.put("icon", "");
            JSONObject card = new JSONObject()
                    .put("background", backgroundFill(""))
                    .put("gradient", defaultGradient(1))
                    .put("textColor", "");
            return new JSONObject()
                    .put("shadow", shadow)
                    .put("borderRadius", 16)
                    .put("titleBar", titleBar)
                    .put("card", card);
        } catch (Exception e) {
            // A build failure yields an empty object, so callers can receive a style with none of
            // the keys above.
            return new JSONObject();
        }
    }

    private static JSONObject defaultGradient(int direction) throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("colors", new JSONArray())
                .put("direction", direction);
    }

    private static JSONObject defaultShadow() throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("color", "#16283C")
                .put("offsetX", 0)
                .put("offsetY", 0)
                .put("blur", 0)
                .put("opacity", 0);
    }

    /**
     * defaults -> remote，remote 为 null 时等价于仅应用默认值。
     */
    public static JSONObject mergeBulletinBar(JSONObject remoteOrNull) {
        if (remoteOrNull == null) {
            return defaultBulletinBarStyle();
        }
        try {
            return deepMerge(defaultBulletinBarStyle(), remoteOrNull);
        } catch (Exception e) {
            // A merge failure discards the whole remote style instead of returning a partial
            // result.
            return defaultBulletinBarStyle();
        }
    }
}
