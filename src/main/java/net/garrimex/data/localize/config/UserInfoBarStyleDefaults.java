/*
 * Builds the default JSON style for a user-info bar and deep-merges caller-supplied JSON over it.
 * The default tree holds a shadow, a corner radius, a titleBar and a card, and it is rebuilt on
 * each call. mergeUserInfoBar recursively overlays custom keys on that tree and falls back to the
 * defaults when the input is null or the merge throws.
 */
package net.garrimex.data.localize.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoBarStyleDefaults {

    private UserInfoBarStyleDefaults() {
    }

    private static JSONObject backgroundFill(String color) throws JSONException {
        return new JSONObject()
                .put("color", color == null ? "" : color)
                .put("transparency", 1);
    }

    /**
     * Overlay values replace base values unless both are objects, in which case they merge
     * recursively. The base is copied first, so it is never modified.
     */
    private static JSONObject deepMerge(JSONObject base, JSONObject overlay) throws JSONException {
        JSONObject out = new JSONObject(base.toString());
        JSONArray names = overlay.names();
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
     * This default has no "item" section, so an "item" object in a custom overlay is added as it
     * stands, with no defaults beneath it. The titleBar here uses mode 0 and a non-bold title.
     */
    public static JSONObject defaultUserInfoBarStyle() {
        try {
            return new JSONObject()
                    .put("shadow", new JSONObject()
                            .put("enabled", false)
                            .put("color", "#16283C")
                            .put("offsetX", 0)
                            .put("offsetY", 0)
                            .put("blur", 0)
                            .put("opacity", 0))
                    .put("borderRadius", 16)
                    .put("titleBar", new JSONObject()
                            .put("mode", 0)
                            .put("background", backgroundFill(""))
                            .put("gradient", defaultGradient(2))
                            .put("titleColor", "")
                            .put("titleBold", false)
                            .put("icon", ""))
                    .put("card", new JSONObject()
                            .put("background", backgroundFill(""))
                            .put("gradient", defaultGradient(1))
                            .put("textColor", ""));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * The merge runs on a newly built default tree, so the overlay result never shares state with
     * earlier calls.
     */
    public static JSONObject mergeUserInfoBar(JSONObject custom) {
        if (custom == null) {
            return defaultUserInfoBarStyle();
        }
        try {
            return deepMerge(defaultUserInfoBarStyle(), custom);
        } catch (Exception e) {
            return defaultUserInfoBarStyle();
        }
    }
}
