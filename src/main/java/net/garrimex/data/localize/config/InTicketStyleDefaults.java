/*
 * Builds the in-ticket default JSON style, overlays remote styles on it, and reads two opacity
 * values. The defaults contain a shadow, radius 16, a bold titleBar in mode 1, a card, and an
 * alpha node with labelBackground 0.4 and secondaryText 0.8. mergeInTicket deep-merges the remote
 * over a fresh default tree and returns the bare defaults on null input or any failure. The
 * resolve methods take either a raw remote or a merged style; since their fallbacks equal the
 * defaults, both give the same numbers.
 */
package net.garrimex.data.localize.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In Ticket 默认样式与远程样式合并。
 */
public final class InTicketStyleDefaults {

    private InTicketStyleDefaults() {
    }

    /**
     * Fill node with transparency 1; the defaults always pass an empty color.
     */
    private static JSONObject backgroundFill(String colorHex) throws JSONException {
        return new JSONObject().put("color", colorHex).put("transparency", 1);
    }

    private static JSONObject deepMerge(JSONObject base, JSONObject override) throws JSONException {
        // Serializing and re-parsing copies the base deeply, so the puts below leave the base's
        // nodes intact.
        JSONObject merged = new JSONObject(base.toString());
        JSONArray names = override.names();
        if (names == null) {
            return merged;
        }
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            Object overrideValue = override.get(key);
            Object baseValue = merged.opt(key);
            // Nested objects merge field by field: {"titleBar":{"titleBold":false}} keeps mode 1
            // and icon "". Arrays such as gradient.colors are replaced, not appended.
            if (overrideValue instanceof JSONObject && baseValue instanceof JSONObject) {
                overrideValue = deepMerge((JSONObject) baseValue, (JSONObject) overrideValue);
            }
            merged.put(key, overrideValue);
        }
        return merged;
    }

    private static JSONObject defaultGradient(int direction) throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("colors", new JSONArray())
                .put("direction", direction);
    }

    public static JSONObject defaultInTicketStyle() {
        try {
            JSONObject shadow = defaultShadow();
            JSONObject titleBar = new JSONObject()
                    .put("mode", 1)
                    .put("background", backgroundFill(""))
                    .put("gradient", defaultGradient(2));
            titleBar.put("titleColor", "");
            titleBar.put("titleBold", true);
            titleBar.put("icon", "");
            JSONObject card = new JSONObject()
                    .put("background", backgroundFill(""))
                    .put("gradient", defaultGradient(1));
            card.put("textColor", "");
            // Opacity fractions from 0 to 1; resolveAlpha rejects anything outside that range.
            JSONObject alpha = new JSONObject()
                    .put("labelBackground", 0.4)
                    .put("secondaryText", 0.8)
                    ;
            return new JSONObject()
                    .put("shadow", shadow)
                    .put("borderRadius", 16)
                    .put("titleBar", titleBar)
                    .put("card", card)
                    .put("alpha", alpha);
        } catch (Exception e) {
            // On a build error the result is an empty object, and merging then uses only the
            // remote fields.
            return new JSONObject();
        }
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

    /** defaults -> remote，remote 为 null 时等价于仅应用默认值。 */
    public static JSONObject mergeInTicket(JSONObject remoteOrNull) {
        if (remoteOrNull == null) {
            return defaultInTicketStyle();
        }
        try {
            return deepMerge(defaultInTicketStyle(), remoteOrNull);
        } catch (Exception e) {
            // Any merge exception drops every remote field.
            return defaultInTicketStyle();
        }
    }

    /**
     * The fallback covers a null style, a missing alpha node or key, NaN and values below 0 or
     * above 1; 0 and 1 themselves pass. For example, labelBackground -0.1 resolves to 0.4, and 0.3
     * resolves to 0.3.
     */
    private static double resolveAlpha(JSONObject style, String key, double fallback) {
        if (style == null) {
            return fallback;
        }
        JSONObject alpha = style.optJSONObject("alpha");
        if (alpha == null || !alpha.has(key)) {
            return fallback;
        }
        double value = alpha.optDouble(key, fallback);
        if (Double.isNaN(value) || value < 0 || value > 1) {
            return fallback;
        }
        return value;
    }

    /** remote alpha.labelBackground；缺省或不可用时回落到 In Ticket 默认 0.4。 */
    public static double resolveInTicketLabelBackgroundAlpha(JSONObject remoteOrNull) {
        return resolveAlpha(remoteOrNull, "labelBackground", 0.4);
    }

    /** remote alpha.secondaryText；缺省或不可用时回落到 In Ticket 默认 0.8。 */
    public static double resolveInTicketSecondaryTextAlpha(JSONObject remoteOrNull) {
        return resolveAlpha(remoteOrNull, "secondaryText", 0.8);
    }

}
