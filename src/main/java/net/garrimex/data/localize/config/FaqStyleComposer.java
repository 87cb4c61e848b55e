/*
 * Shapes a question-list style for binding and reads colors back out of such styles.
 * composeForBind copies the given base, or takes FaqStyleDefaults' default list style. It then
 * sets titleBar.mode and icon from the flags, replaces an unparseable titleColor with
 * questionTextColor and blanks card.textColor. The two resolve methods return titleBar.titleColor
 * or card.textColor only when it parses as a color. On a composed style,
 * resolveQuestionTextColorHex therefore always returns its fallback.
 */
package net.garrimex.data.localize.config;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * 问答列表卡片段样式组合，供多入口复用。
 */
public final class FaqStyleComposer {
    private FaqStyleComposer() {
    }

    /**
     * 基于 base（为 null 时使用默认样式）组装问答列表样式：按参数写入 titleBar 的 mode 与 icon，
     * titleColor 无效时回落到 questionTextColor，card.textColor 清空。
     * @param isMode           是否使用 mode 1
     * @param hasIcon          是否存在有效图标
     * @param icon             mode1 图标路径（hasIcon 为 false 时写入空）
     * @param questionTextColor titleColor 无效时使用的标题颜色
     */
    public static JSONObject composeForBind(JSONObject base, boolean isMode, boolean hasIcon, String icon, String questionTextColor) {
        try {
            // Copying through the string keeps the caller's base unchanged by the puts below.
            JSONObject out = base != null ? new JSONObject(base.toString()) : FaqStyleDefaults.defaultFaqListStyle();
            JSONObject titleBar = out.optJSONObject("titleBar");
            if (titleBar == null) {
                titleBar = new JSONObject();
                out.put("titleBar", titleBar);
            }
            titleBar.put("mode", isMode ? 1 : 0);
            // The icon survives only in mode 1 with hasIcon set and a non-blank icon; isMode false
            // with a valid icon still writes "".
            if (isMode && hasIcon && icon != null && icon.trim().length() > 0) {
                titleBar.put("icon", icon.trim());
            } else {
                titleBar.put("icon", "");
            }
            String titleColor = titleBar.optString("titleColor", "").trim();
            // An existing valid titleColor is kept. "#12" fails parsing, so the trimmed
            // questionTextColor is written instead, or "" when it is null.
            if (!isValidColorHex(titleColor)) {
                titleBar.put("titleColor", questionTextColor != null ? questionTextColor.trim() : "");
            }

            // card.textColor 始终清空
            JSONObject card = out.optJSONObject("card");
            if (card == null) {
                card = new JSONObject();
                out.put("card", card);
            }
            card.put("textColor", "");
            return out;
        } catch (Exception e) {
            // Any exception discards base and flags and returns the default list style.
            return FaqStyleDefaults.defaultFaqListStyle();
        }
    }

    private static boolean isValidColorHex(String value) {
        if (value == null || value.trim().isEmpty()) return false;
        String s = value.trim();
        // parseColor also accepts names such as "red". An IllegalArgumentException, which includes
        // NumberFormatException from bad hex digits, means invalid. Only other runtime exceptions
        // fall through to the hex pattern.
        try {
            Color.parseColor(s);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        } catch (RuntimeException ignored) {
            // Color.parseColor 抛出其他 RuntimeException 时，用格式校验兜底。
            return s.matches("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8}|[A-Fa-f0-9]{3}|[A-Fa-f0-9]{4})$");
        }
    }

    /**
     * card.textColor：无效或仅空白返回 fallback。
     */
    public static String resolveQuestionTextColorHex(JSONObject questionListStyle, String fallbackHex) {
        // Reads without modifying the style; a missing style, missing card or blank color all give
        // fallbackHex.
        if (questionListStyle == null) {
            return fallbackHex;
        }
        JSONObject card = questionListStyle.optJSONObject("card");
        if (card == null) {
            return fallbackHex;
        }
        String parsed = card.optString("textColor", "").trim();
        if (isValidColorHex(parsed)) {
            return parsed;
        }
        return fallbackHex;
    }

    /**
     * titleBar.titleColor：无效或仅空白返回 fallback。
     */
    public static String resolveTitleColorHex(JSONObject questionListStyle, String fallbackHex) {
        if (questionListStyle == null) {
            return fallbackHex;
        }
        JSONObject titleBar = questionListStyle.optJSONObject("titleBar");
        if (titleBar == null) {
            return fallbackHex;
        }
        String parsed = titleBar.optString("titleColor", "").trim();
        if (isValidColorHex(parsed)) {
            return parsed;
        }
        return fallbackHex;
    }
}
