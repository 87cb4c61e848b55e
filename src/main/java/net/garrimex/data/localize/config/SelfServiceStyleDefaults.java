/*
 * Supplies the default JSON style for the self-service component, merges custom style JSON over
 * it, and reads text colours out of a merged style. mergeSelfService overlays a custom object onto
 * a newly built default tree using a recursive key-by-key merge. The two resolve methods then take
 * colour strings from the card and titleBar sections. Each resolve method returns the caller's
 * fallback whenever a section is missing or the colour does not pass isValidColorHex.
 */
package net.garrimex.data.localize.config;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SelfServiceStyleDefaults {
    /**
     * Both constants are public and also feed the item section of the default style, so changing
     * them changes the defaults as well.
     */
    public static final int DEFAULT_ITEM_SPACE_DP = 12;
    public static final int DEFAULT_ITEM_BORDER_RADIUS_DP = 12;

    private SelfServiceStyleDefaults() {
    }

    /**
     * A null colour is stored as an empty string, so the "color" key is always present.
     */
    private static JSONObject backgroundFill(String color) throws JSONException {
        return new JSONObject()
                .put("color", color == null ? "" : color)
                .put("transparency", 1);
    }

    /**
     * Copies base through a string round trip and recurses only where both sides hold objects. Any
     * other overlay value, including arrays, replaces the base value. For example, overlay
     * {"item":{"space":4}} keeps the default titleLineCount and borderRadius and changes only
     * space.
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

    public static JSONObject defaultSelfServiceStyle() {
        try {
            return new JSONObject()
                    .put("shadow", flatShadowDisabled())
                    .put("borderRadius", 16)
                    .put("titleBar", new JSONObject()
                            .put("mode", 1)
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
                            .put("titleLineCount", 2)
                            .put("imageTitleLayout", 1)
                            .put("borderRadius", DEFAULT_ITEM_BORDER_RADIUS_DP)
                            .put("space", DEFAULT_ITEM_SPACE_DP)
                            .put("shadow", flatShadowDisabled()));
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
     * Null, empty and blank input is rejected before parsing, and the trimmed form is the one that
     * gets tested. Android's Color.parseColor throws IllegalArgumentException for a string it
     * cannot read, which is reported here as invalid.
     */
    private static boolean isValidColorHex(String colorHex) {
        if (colorHex == null || colorHex.trim().isEmpty()) {
            return false;
        }
        String normalized = colorHex.trim();
        try {
            Color.parseColor(normalized);
            return true;

        } catch (IllegalArgumentException e) {
            return false;

        } catch (RuntimeException e) {
            // Any other runtime failure from parseColor falls back to a pattern check that accepts
            // #RGB, #RGBA, #RRGGBB and #RRGGBBAA. For example, "#1A2B3C" matches the six-digit
            // branch and "#12345" matches none.
            return normalized.matches("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8}|[A-Fa-f0-9]{3}|[A-Fa-f0-9]{4})$");
        }
    }

    /**
     * A null custom object gives the defaults, and a failed merge gives the defaults without any
     * custom values.
     */
    public static JSONObject mergeSelfService(JSONObject custom) {
        if (custom == null) {
            return defaultSelfServiceStyle();
        }
        try {
            return deepMerge(defaultSelfServiceStyle(), custom);
        } catch (Exception e) {
            return defaultSelfServiceStyle();
        }
    }

    /**
     * Reads card.textColor and returns it trimmed when it is valid. For example, " #FFF " returns
     * "#FFF", while a missing key or "zz" returns fallbackHex.
     */
    public static String resolveEntryTextColorHex(JSONObject selfServiceStyle, String fallbackHex) {
        if (selfServiceStyle == null) {
            return fallbackHex;
        }
        JSONObject card = selfServiceStyle.optJSONObject("card");
        if (card == null) {
            return fallbackHex;
        }
        String text = card.optString("textColor", "").trim();
        return isValidColorHex(text) ? text : fallbackHex;
    }

    /**
     * Applies the same rules as the entry colour lookup, but reads titleBar.titleColor instead of
     * card.textColor.
     */
    public static String resolveSectionTitleColorHex(JSONObject selfServiceStyle, String fallbackHex) {
        if (selfServiceStyle == null) {
            return fallbackHex;
        }
        JSONObject titleBar = selfServiceStyle.optJSONObject("titleBar");
        if (titleBar == null) {
            return fallbackHex;
        }
        String text = titleBar.optString("titleColor", "").trim();
        return isValidColorHex(text) ? text : fallbackHex;
    }
}
