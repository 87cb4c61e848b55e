/*
 * Supplies default styles for the question list and the section list and merges remote styles over
 * them. buildDefaultStyle makes both trees, which are identical, fresh on each call. Each tree
 * holds a shadow, radius 16, a bold titleBar in mode 1, a card, and an item node whose radius and
 * spacing come from HelpCenterItemStyleDefaults. mergeComponent deep-merges a remote style over a
 * given default, then repairs item.space so that an item object in the result has a positive
 * spacing. resolveItemSpaceDp only forwards to HelpCenterItemStyleDefaults.
 */
package net.garrimex.data.localize.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答列表卡片默认样式与远程样式合并。
 */
public final class FaqStyleDefaults {

    private FaqStyleDefaults() {
    }

    private static JSONObject backgroundFill(String colorHex) throws JSONException {
        String c = colorHex != null ? colorHex : "";
        return new JSONObject().put("color", c).put("transparency", 1);
    }

    private static JSONObject buildDefaultStyle() {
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
            // The item gets its own shadow instance, separate from the top-level shadow.
            JSONObject item = new JSONObject()
                    .put("borderRadius", HelpCenterItemStyleDefaults.DEFAULT_ITEM_BORDER_RADIUS_DP)
                    .put("space", HelpCenterItemStyleDefaults.DEFAULT_ITEM_SPACE_DP)
                    .put("shadow", defaultShadow())
                    .put("background", backgroundFill(""))
                    .put("gradient", defaultGradient(1));
            return new JSONObject()
                    .put("shadow", shadow)
                    .put("borderRadius", 16)
                    .put("titleBar", titleBar)
                    .put("card", card)
                    .put("item", item);
        } catch (Exception e) {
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

    private static JSONObject defaultGradient(int direction) throws JSONException {
        return new JSONObject()
                .put("enabled", false)
                .put("colors", new JSONArray())
                .put("direction", direction);
    }

    private static void sanitizeItemSpace(JSONObject item) throws JSONException {
        if (item == null) {
            return;
        }
        // Missing or non-numeric space reads as -1, so it and 0 or negative values all become 12.
        // For example, remote space -4 gives 12, while space 8 stays 8.
        if (item.optInt("space", -1) <= 0) {
            item.put("space", HelpCenterItemStyleDefaults.DEFAULT_ITEM_SPACE_DP);
        }
    }

    /**
     * Each call builds a new tree, so callers may modify the result without affecting later
     * defaults.
     */
    public static JSONObject defaultFaqListStyle() {
        return buildDefaultStyle();
    }

    /**
     * Same tree as defaultFaqListStyle; the two lists share one default.
     */
    public static JSONObject defaultFaqSectionListStyle() {
        return buildDefaultStyle();
    }

    public static JSONObject mergeFaqList(JSONObject remoteOrNull) {
        return mergeComponent(defaultFaqListStyle(), remoteOrNull);
    }

    public static JSONObject mergeFaqSectionList(JSONObject remoteOrNull) {
        return mergeComponent(defaultFaqSectionListStyle(), remoteOrNull);
    }

    public static JSONObject mergeComponent(JSONObject defaultStyle, JSONObject remoteOrNull) {
        if (remoteOrNull == null) {
            // A null remote returns the passed defaultStyle object itself, with no copy and no
            // space repair.
            return defaultStyle;
        }
        try {
            JSONObject merged = deepMerge(defaultStyle, remoteOrNull);
            // When the remote sets item to something other than an object, optJSONObject gives
            // null and the repair is skipped.
            sanitizeItemSpace(merged.optJSONObject("item"));
            return merged;
        } catch (Exception e) {
            // On failure the defaults come back unmerged, losing every remote field.
            return defaultStyle;
        }
    }

    public static int resolveItemSpaceDp(JSONObject itemOrNull) {
        return HelpCenterItemStyleDefaults.resolveItemSpaceDp(itemOrNull);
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
            if (overrideValue instanceof JSONObject && baseValue instanceof JSONObject) {
                overrideValue = deepMerge((JSONObject) baseValue, (JSONObject) overrideValue);
            }
            merged.put(key, overrideValue);
        }
        return merged;
    }
}
