/*
 * Builds a small header row with an icon and a title, and sets its visibility, text style,
 * alignment and background from an optional titleBar object in a config JSON. bind is the single
 * entry point. It hides the bar when the title is blank or the mode resolves to none. Otherwise it
 * styles the title, loads the icon, aligns the content row, and paints a transparent, gradient or
 * solid background depending on the mode. The static helpers each resolve one config key with a
 * default and need no view instance. init runs from every constructor and must fill the child-view
 * fields before bind uses them.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * Compact page header embedded inside the help-center card.
 *
 * <ul>
 *     <li>uses 14sp title text</li>
 *     <li>{@code mode=none}: bar hidden</li>
 *     <li>{@code mode=separated}: solid fill or optional {@code titleBar.gradient}</li>
 *     <li>{@code mode=integrated}: transparent background, content centred</li>
 * </ul>
 */
public class HelpCenterTitleBar extends LinearLayout {

    /**
     * These values mirror titleBar.mode in the JSON; resolveMode replaces any other integer with
     * the caller's default.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SEPARATED = 1;
    public static final int MODE_INTEGRATED = 2;

    /**
     * Filled once by init from the inflated layout; bind only restyles them and never recreates
     * them.
     */
    private ImageView ivIcon;
    private TextView tvTitle;
    private View divider;
    private LinearLayout contentRow;

    public HelpCenterTitleBar(Context context) {
        this(context, null);
    }

    public HelpCenterTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpCenterTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout and the ids below are looked up by resource name through ResResolver rather
        // than generated constants, and the inflated layout is attached to this view as its root.
        View.inflate(context, ResResolver.getLayoutId("garrimex_layout_help_center_title_bar"), this);
        setOrientation(VERTICAL);
        // The header is purely decorative, so it takes neither clicks nor focus.
        setClickable(false);
        setFocusable(false);
        contentRow = findViewById(ResResolver.getViewId("garrimex_title_bar_content_row"));
        ivIcon = findViewById(ResResolver.getViewId("garrimex_iv_title_bar_icon"));
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_title_bar_title"));
        divider = findViewById(ResResolver.getViewId("garrimex_title_bar_divider"));
    }

    /**
     * Bind JSON (optional {@code titleBar.*}) and resolved title string.
     *
     * <p>Keys read here (all optional):
     * <pre>
     * titleBar: {
     *   mode: 0 (none) | 1 (separated) | 2 (integrated),
     *   icon: "...",
     *   titleBold: true,
     *   gradient: { ... }   // honoured in separated mode
     * }
     * </pre>
     */
    public void bind(JSONObject rawConfig, String resolvedTitle, int defaultMode) {
        // The title check runs before the mode check, so a configured mode of 1 or 2 still cannot
        // show a bar whose title is null or whitespace.
        if (shouldHideEntireBar(resolvedTitle)) {
            setVisibility(GONE);
            return;
        }
        // Example: titleBar {"mode": 5} is not a known mode, so the caller's defaultMode is used;
        // a missing titleBar also yields defaultMode.
        int mode = resolveMode(rawConfig, defaultMode);
        if (mode == MODE_NONE) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // titleBar may be null here; isTitleBold and applySeparatedBackground both accept null and
        // fall back to defaults.
        JSONObject titleBar = rawConfig == null ? null : rawConfig.optJSONObject("titleBar");
        boolean bold = isTitleBold(titleBar);
        String titleColor = HelpCenterCardShell.resolveTitleColorHex(rawConfig,
                ConfigDefaults.ThemeConfig.chatTextColor,
                ConfigDefaults.ThemeConfig.chatBackgroundColor);
        int titleColorInt = safeGetColor(titleColor, ConfigDefaults.ThemeConfig.chatTextColor);
        // The typeface is reset before re-rendering, so a bold face left by an earlier bind does
        // not persist when titleBold is now false.
        tvTitle.setTypeface(Typeface.DEFAULT);
        Styles.reRenderTextView(tvTitle, resolvedTitle, titleColorInt, true, 14);
        if (bold) {
            Styles.applyBoldTypeface(tvTitle);
        }

        // resolveIconUrl returns "" rather than null when no icon is configured.
        String iconUrl = resolveIconUrl(rawConfig);
        Styles.loadIconOrHide(ivIcon, iconUrl);

        // Only integrated mode centres the content horizontally; separated mode keeps it at the
        // start edge, centred vertically.
        contentRow.setGravity(isContentCentered(mode)
                ? Gravity.CENTER_HORIZONTAL
                : (Gravity.START | Gravity.CENTER_VERTICAL));
        // MODE_NONE has already returned above, so only these two branches can be reached.
        if (mode == MODE_INTEGRATED) {
            setBackgroundColor(Color.TRANSPARENT);
        } else if (mode == MODE_SEPARATED) {
            applySeparatedBackground(rawConfig, titleBar);
        }
        // The divider is hidden in every mode that shows the bar.
        if (divider != null) {
            divider.setVisibility(GONE);
        }
    }

    /**
     * The explicit has check means the key must be present. optInt coerces a numeric string such
     * as "1" to 1, and returns defaultMode for a value it cannot coerce.
     */
    static int resolveMode(JSONObject rawConfig, int defaultMode) {
        JSONObject titleBar = rawConfig == null ? null : rawConfig.optJSONObject("titleBar");
        if (titleBar == null || !titleBar.has("mode")) return defaultMode;
        int mode = titleBar.optInt("mode", defaultMode);
        if (mode == MODE_NONE || mode == MODE_SEPARATED || mode == MODE_INTEGRATED) {
            return mode;
        }
        return defaultMode;
    }

    /**
     * Trimming makes a whitespace-only title such as "  " hide the whole bar.
     */
    static boolean shouldHideEntireBar(String resolvedTitle) {
        return resolvedTitle == null || resolvedTitle.trim().isEmpty();
    }

    static boolean shouldShowDivider(int mode, boolean isRtl) {
        return false;
    }

    static boolean isContentCentered(int mode) {
        return mode == MODE_INTEGRATED;
    }

    /**
     * Bold is the default both when titleBar is absent and when it lacks titleBold; only an
     * explicit false turns it off.
     */
    static boolean isTitleBold(JSONObject titleBar) {
        if (titleBar == null) return true;
        return titleBar.optBoolean("titleBold", true);
    }

    /**
     * The result is never null and is trimmed, so an icon value of only spaces becomes "".
     */
    static String resolveIconUrl(JSONObject rawConfig) {
        JSONObject titleBar = rawConfig == null ? null : rawConfig.optJSONObject("titleBar");
        if (titleBar == null) return "";
        return JsonHelper.optString(titleBar, "icon").trim();
    }

    /**
     * Accepts only #RRGGBB or #AARRGGBB. Example: "#FF0000" and "#80FF0000" pass, while "#F00" and
     * "red" fail even though Color.parseColor would accept "red".
     */
    static boolean looksLikeColorHex(String value) {
        return value != null && !value.isEmpty() && value.trim().matches("#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");
    }

    /**
     * The titleBar fill wins only when it is a valid hex string; otherwise the card background hex
     * is used, and null becomes "".
     */
    static String resolveTitleBarBackgroundHex(JSONObject rawConfig) {
        JSONObject titleBar = rawConfig == null ? null : rawConfig.optJSONObject("titleBar");
        String fill = HelpCenterCardShell.resolveFillColorHex(titleBar);
        if (looksLikeColorHex(fill)) {
            return fill;
        }
        String cardBackground = HelpCenterCardShell.resolveBackgroundHex(rawConfig);
        return cardBackground == null ? "" : cardBackground;
    }

    /**
     * This follows the same precedence as resolveTitleBarBackgroundHex but returns a colour int.
     * It passes the theme's chat alpha as the default, and uses the card object when the titleBar
     * fill is not valid hex.
     */
    public static int resolveTitleBarBackgroundColorInt(JSONObject rawConfig, String fallbackHex) {
        double defaultAlpha = ConfigDefaults.ThemeConfig.chatAlpha;
        JSONObject titleBar = rawConfig == null ? null : rawConfig.optJSONObject("titleBar");
        String fill = HelpCenterCardShell.resolveFillColorHex(titleBar);
        if (looksLikeColorHex(fill)) {
            return HelpCenterCardShell.resolveFillColorInt(titleBar, fallbackHex, defaultAlpha);
        }
        JSONObject card = rawConfig == null ? null : rawConfig.optJSONObject("card");
        return HelpCenterCardShell.resolveFillColorInt(card, fallbackHex, defaultAlpha);
    }

    static boolean isTitleBarGradientEnabled(JSONObject rawConfig) {
        JSONObject titleBar = rawConfig == null ? null : rawConfig.optJSONObject("titleBar");
        JSONObject gradient = titleBar == null ? null : titleBar.optJSONObject("gradient");
        return HelpCenterCardShell.isGradientEnabled(gradient);
    }

    /**
     * A gradient needs the flag enabled and at least two resolved colours, because a
     * GradientDrawable blends between colours. Any other case falls through to the solid fill
     * below.
     */
    private void applySeparatedBackground(JSONObject rawConfig, JSONObject titleBar) {
        JSONObject gradient = titleBar == null ? null : titleBar.optJSONObject("gradient");
        if (HelpCenterCardShell.isGradientEnabled(gradient)) {
            int[] colors = HelpCenterCardShell.resolveGradientColorInts(gradient, titleBar);
            if (colors != null && colors.length >= 2) {
                GradientDrawable.Orientation orientation = HelpCenterCardShell.resolveGradientOrientation(gradient);
                GradientDrawable drawable = new GradientDrawable(orientation, colors);
                setBackground(drawable);
                return;
            }
        }
        setBackgroundColor(resolveTitleBarBackgroundColorInt(rawConfig,
                ConfigDefaults.ThemeConfig.chatBackgroundColor));
    }

    /**
     * Tries the primary colour, then the fallback, then white, so the title always receives a
     * colour int.
     */
    private static int safeGetColor(String primary, String fallback) {
        Integer parsed = tryParseColor(primary);
        if (parsed != null) return parsed;
        parsed = tryParseColor(fallback);
        if (parsed != null) return parsed;
        return Color.WHITE;
    }

    private static Integer tryParseColor(String value) {
        // The pattern check runs first, so strings such as colour names return null here instead
        // of being passed to Color.parseColor.
        if (TextUtils.isEmpty(value) || !looksLikeColorHex(value)) return null;
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
