/*
 * Builds the notice bar's default JSON style and overlays a remote style on it. Each call to
 * defaultNoticeBarStyle assembles a new tree: a disabled shadow, radius 16, a non-bold titleBar in
 * mode 0, and a card whose colors are all empty. mergeNoticeBar deep-merges the remote over those
 * defaults and returns the plain defaults when the remote is null or the merge throws.
 */
package net.garrimex.data.localize.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice Bar（消息通知条）默认样式与远程 style 的合并辅助。
 * <p>
 * 合并顺序：{@link #defaultNoticeBarStyle()} → 远程 style，远程仅覆盖其包含的字段。
 */
public final class NoticeBarStyleDefaults {

    private NoticeBarStyleDefaults() {
    }

    /**
     * Transparency is fixed at 1; the defaults pass an empty color, so any color comes from the
     * remote style.
     */
    private static JSONObject backgroundFill(String colorHex) throws JSONException {
        return new JSONObject()
                .put("color", colorHex)
                .put("transparency", 1);
    }

    private static JSONObject deepMerge(JSONObject base, JSONObject override) throws JSONException {
        // The string round trip copies the base deeply, keeping the defaults' nested nodes
        // untouched.
        JSONObject merged = new JSONObject(base.toString());
        JSONArray names = override.names();
        if (names == null) {
            return merged;
        }
        for (int i = 0; i < names.length(); i++) {
            String key = names.getString(i);
            Object overrideValue = override.get(key);
            Object baseValue = merged.opt(key);
            // Only object-on-object recurses. For example, {"card":{"textColor":"#333333"}} keeps
            // card.background and card.gradient, while a remote card given as a string replaces
            // the node outright.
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

    /** Notice Bar 默认 style：阴影关闭；仅视觉默认值，不含文案/显隐。 */
    public static JSONObject defaultNoticeBarStyle() {
        try {
            JSONObject shadow = defaultShadow();
            JSONObject titleBar = new JSONObject()
                    .put("mode", 0)
                    .put("background", backgroundFill(""))
                    .put("gradient", defaultGradient(2));
            titleBar.put("titleColor", "");
            titleBar.put("titleBold", false);
            titleBar.put("icon", "");
            JSONObject card = new JSONObject()
                    .put("background", backgroundFill(""))
                    .put("gradient", defaultGradient(1));
            card.put("textColor", "");
            return new JSONObject()
                    .put("shadow", shadow)
                    .put("borderRadius", 16)
                    .put("titleBar", titleBar)
                    .put("card", card);
        } catch (Exception e) {
            // A build failure returns an empty object, so callers can get a style without these
            // keys.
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
    public static JSONObject mergeNoticeBar(JSONObject remoteOrNull) {
        if (remoteOrNull == null) {
            return defaultNoticeBarStyle();
        }
        try {
            return deepMerge(defaultNoticeBarStyle(), remoteOrNull);
        } catch (Exception e) {
            // A merge failure keeps none of the remote fields.
            return defaultNoticeBarStyle();
        }
    }
}
