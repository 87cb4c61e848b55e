/*
 * Builds the default JSON style tree for a search bar component and overlays caller-supplied JSON
 * onto it. defaultSearchBarStyle assembles a new tree on every call from small builder helpers.
 * mergeSearchBar deep-merges a custom object over those defaults: nested objects combine key by
 * key, and scalars and arrays from the custom side replace the default outright. When building or
 * merging throws, the code falls back to the defaults, or to an empty object if the defaults
 * themselves could not be built.
 */
package net.garrimex.data.localize.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchBarStyleDefaults {

    private SearchBarStyleDefaults() {
    }

    private static JSONObject backgroundFill(String color) throws JSONException {
        return new JSONObject()
                .put("color", color)
                .put("transparency", 1);
    }

    /**
     * Works on a copy of base made by serialising and reparsing it, so base is left unchanged.
     * Overlay keys always win, and recursion happens only when both sides hold objects. For
     * example, base {"item":{"space":12,"borderRadius":12}} with overlay {"item":{"space":8}}
     * gives {"item":{"space":8,"borderRadius":12}}, while overlay {"item":5} replaces the whole
     * item object.
     */
    private static JSONObject deepMerge(JSONObject base, JSONObject overlay) throws JSONException {
        JSONObject out = new JSONObject(base.toString());
        JSONArray names = overlay.names();
        // org.json returns null names for an object with no keys, so an empty overlay yields an
        // unchanged copy of base.
        if (names == null) {
            return out;
        }
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            Object ov = overlay.get(key);
            Object bv = out.opt(key);
            if (ov instanceof JSONObject && bv instanceof JSONObject) {
                out.put(key, deepMerge((JSONObject) bv, (JSONObject) ov));
            } else {
                out.put(key, ov);
            }
        }
        return out;
    }

    private static JSONObject defaultGradient(int direction) throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("colors", new JSONArray())
                .put("direction", direction);
    }

    /**
     * A new tree is built on each call, so a caller that mutates the result does not alter the
     * defaults later callers receive.
     */
    public static JSONObject defaultSearchBarStyle() {
        try {
            return new JSONObject()
                    .put("shadow", flatShadowDisabled())
                    .put("borderRadius", 16)
                    .put("titleBar", new JSONObject()
                            .put("mode", 2)
                            .put("background", backgroundFill(""))
                            .put("gradient", defaultGradient(2))
                            .put("titleColor", "")
                            .put("titleBold", true)
                            .put("icon", ""))
                    .put("card", new JSONObject()
                            .put("background", backgroundFill(""))
                            .put("gradient", defaultGradient(1))
                            .put("textColor", ""))
                    .put("item", new JSONObject()
                            .put("borderRadius", 12)
                            .put("space", 12)
                            .put("shadow", flatShadowDisabled())
                            .put("background", backgroundFill(""))
                            .put("gradient", defaultGradient(1)));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static JSONObject flatShadowDisabled() throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("color", "#16283C")
                .put("offsetX", 0)
                .put("offsetY", 0)
                .put("blur", 0)
                .put("opacity", 0);
    }

    /**
     * A null custom object gives the plain defaults, and a merge failure also gives the plain
     * defaults, dropping every custom value.
     */
    public static JSONObject mergeSearchBar(JSONObject custom) {
        if (custom == null) {
            return defaultSearchBarStyle();
        }
        try {
            return deepMerge(defaultSearchBarStyle(), custom);
        } catch (Exception e) {
            return defaultSearchBarStyle();
        }
    }
}
