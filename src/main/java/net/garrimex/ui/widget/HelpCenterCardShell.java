/*
 * Styles a card from a JSON config by giving it a blurred drop shadow, rounded clipping and a
 * solid or gradient fill. Both apply overloads go through applyInternal. It first calls
 * applyShadow on the container, which draws the shadow as a bitmap background inside the
 * container's padding and shifts its margins so the content stays put. It then paints the fill,
 * either on one view with rounded corners or as a square fill inside a separate view that is
 * clipped to a rounded outline. The resolve* helpers read keys under "card", "shadow" and
 * "titleBar" and fall back to defaults when a key is missing or invalid.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.Styles;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class HelpCenterCardShell {

  /**
   * Defaults used when the "shadow" object lacks a key; blur and offsets are in dp and opacity is
   * a 0..1 fraction.
   */
  private static final String DEFAULT_SHADOW_COLOR_HEX = "#16283C";
  private static final float DEFAULT_SHADOW_OPACITY = 0.12f;
  private static final float DEFAULT_SHADOW_BLUR_DP = 10f;
  private static final float DEFAULT_SHADOW_OFFSET_X_DP = 0f;
  private static final float DEFAULT_SHADOW_OFFSET_Y_DP = 2f;
  /**
   * Codes read from the gradient's "direction" value and mapped in resolveGradientOrientation.
   */
  private static final int GRADIENT_TOP_TO_BOTTOM = 1;
  private static final int GRADIENT_LEFT_TO_RIGHT = 2;
  private static final int GRADIENT_TOP_LEFT_TO_BOTTOM_RIGHT = 3;
  private static final int DEFAULT_BORDER_RADIUS_DP = 16;
  /**
   * Gradient colour lists are cut to this many entries in both resolveGradientColorInts and
   * resolveGradientColorHexes.
   */
  private static final int MAX_GRADIENT_COLORS = 3;

  /**
   * Passing the same object as clipView and backgroundView selects the single-view path, where the
   * fill drawable carries the rounded corners itself.
   */
  public static void apply(
      ViewGroup container, View clipView, View backgroundView, JSONObject config,
      String fallbackHex) {
    if (container == null || clipView == null || backgroundView == null) {
      return;
    }
    applyInternal(container, clipView, backgroundView, config, fallbackHex,
        clipView == backgroundView);
  }

  public static void apply(ViewGroup container, View view, JSONObject config, String fallbackHex) {
    if (container == null || view == null) {
      return;
    }
    applyInternal(container, view, view, config, fallbackHex, true);
  }

  /**
   * When shadows are disabled, clearShadow resets the background and padding and puts the margins
   * back. Otherwise a SoftShadowDrawable becomes the container's background and its insets become
   * the container's padding.
   */
  public static void applyShadow(ViewGroup container, JSONObject config) {
    if (!isShadowEnabled(config)) {
      clearShadow(container);
      return;
    }
    int shadowColorInt = parseColorOrFallback(resolveShadowColorHex(config, DEFAULT_SHADOW_COLOR_HEX),
        DEFAULT_SHADOW_COLOR_HEX);
    // Opacity is forced into 0..1 and blur is floored at 0, but offsets may be negative and move
    // the shadow up or left.
    float shadowOpacity = clamp01(resolveShadowOpacity(config));
    float blurDp = Math.max(0f, resolveShadowBlurDp(config));
    float dxDp = resolveShadowOffsetXDp(config);
    float dyDp = resolveShadowOffsetYDp(config);
    int shadowColor = colorWithOpacity(shadowColorInt, shadowOpacity);

    // The platform elevation shadow and outline are turned off so only the drawn bitmap shadow
    // appears.
    container.setElevation(0f);
    container.setOutlineProvider(null);
    container.setLayerType(View.LAYER_TYPE_NONE, null);
    Context context = container.getContext();
    int cornerRadius = Styles.dpToPx(context, resolveBorderRadiusDp(config));
    int blurRadius = Styles.dpToPx(context, blurDp);
    int dx = Styles.dpToPx(context, dxDp);
    int dy = Styles.dpToPx(context, dyDp);
    // Each side gets the blur radius, plus the offset on the side the shadow is pushed toward.
    // With blurRadius 20 px and dy 4 px, left, right and top are 20 and bottom is 24.
    int insetLeft = Math.max(0, -dx) + blurRadius;
    int insetRight = Math.max(0, dx) + blurRadius;
    int insetTop = blurRadius + Math.max(0, -dy);
    int insetBottom = Math.max(0, dy) + blurRadius;
    // The blur passed to the drawable is kept at 1 px or more, so a zero blur still yields a valid
    // blur mask.
    container.setBackground(new SoftShadowDrawable(cornerRadius, Math.max(1f, (float) blurRadius),
        dx,
        dy,
        insetLeft, insetTop, insetRight, insetBottom, shadowColor));
    applyShadowInsets(container, insetLeft, insetTop, insetRight, insetBottom);
  }

  private static void applyInternal(
      ViewGroup container, View clipView, View backgroundView, JSONObject config,
      String fallbackHex, boolean clipAndFillSameView) {
    // The background is cleared before applyShadow runs, so a shadow drawable set by applyShadow
    // is not overwritten afterwards.
    container.setBackgroundColor(Color.TRANSPARENT);
    container.setClipChildren(false);
    applyShadow(container, config);
    int cornerRadius = Styles.dpToPx(clipView.getContext(), resolveBorderRadiusDp(config));
    JSONObject cardConfig = config != null ? config.optJSONObject("card") : null;
    JSONObject gradientConfig = resolveGradientConfig(config);
    // The card's background transparency serves as the gradient's alpha, so gradient and solid
    // fills share one transparency setting.
    int[] gradientColors = resolveGradientColorInts(gradientConfig, cardConfig);
    if (clipAndFillSameView) {
      // A gradient needs at least two parsed colours; anything less falls back to the solid fill
      // colour.
      if (gradientColors != null && gradientColors.length >= 2) {
        GradientDrawable gradient = new GradientDrawable(resolveGradientOrientation(gradientConfig),
            gradientColors);
        gradient.setCornerRadius(cornerRadius);
        backgroundView.setBackground(gradient);
      } else {
        backgroundView.setBackground(Styles.getDrawable(resolveBackgroundColorInt(config, fallbackHex),
            cornerRadius));
      }
      backgroundView.setClipToOutline(true);
      return;
    }
    // Two-view path: clipView supplies the rounded clip and backgroundView gets a square-cornered
    // fill, so the rounding comes only from clipView's outline.
    clipView.setBackgroundColor(Color.TRANSPARENT);
    applyRoundClip(clipView, cornerRadius);
    Drawable fill;
    if (gradientColors != null && gradientColors.length >= 2) {
      GradientDrawable gradient = new GradientDrawable(resolveGradientOrientation(gradientConfig),
          gradientColors);
      gradient.setCornerRadius(0f);
      fill = gradient;
    } else {
      fill = Styles.getDrawable(resolveBackgroundColorInt(config, fallbackHex),
          0);
    }
    backgroundView.setBackground(fill);
    backgroundView.setClipToOutline(false);
  }

  /**
   * The outline is computed from the view's current size each time it is requested, so the clip
   * follows later resizes without being set again.
   */
  private static void applyRoundClip(View view, int cornerRadius) {
    view.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View v, Outline outline) {
        outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), cornerRadius);
      }
    });
    view.setClipToOutline(true);
  }

  /**
   * Keeps margin plus padding constant. With margin 8 and padding 0, inset 20 gives margin -12 and
   * padding 20. A second call with inset 24 gives -12 + 20 - 24 = -16, so the content edge never
   * moves while the shadow area grows.
   */
  static int compensatedMargin(int originalMargin, int padding, int inset) {
    return originalMargin + padding - inset;
  }

  private static float clamp01(float value) {
    if (value < 0f) {
      return 0f;
    }
    if (value > 1f) {
      return 1f;
    }
    return value;
  }

  private static void clearShadow(ViewGroup container) {
    container.setElevation(0f);
    container.setOutlineProvider(null);
    container.setBackgroundColor(Color.TRANSPARENT);
    container.setLayerType(View.LAYER_TYPE_NONE, null);
    applyShadowInsets(container, 0, 0, 0, 0);
  }

  /**
   * Any alpha already in the colour is replaced. For example, opacity 0.12 gives round(30.6) = 31.
   */
  private static int colorWithOpacity(int color, float opacity) {
    int alpha = Math.round(clamp01(opacity) * 255f);
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }

  /**
   * Margins are adjusted only when the layout params support margins. The padding is set in every
   * case, and compensatedMargin relies on it holding the previous insets.
   */
  private static void applyShadowInsets(
      ViewGroup container, int left, int top, int right, int bottom) {
    ViewGroup.LayoutParams params = container.getLayoutParams();
    if (params instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
      // The start and end margins map to physical right and left in RTL, so the left and right
      // insets are swapped to keep each inset on its own side.
      boolean rtl = container.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
      int marginLeft = rtl ? right : left;
      int marginRight = rtl ? left : right;
      margins.setMarginStart(compensatedMargin(margins.getMarginStart(),
          container.getPaddingStart(), marginLeft));
      margins.setMarginEnd(compensatedMargin(margins.getMarginEnd(),
          container.getPaddingEnd(), marginRight));
      margins.topMargin = compensatedMargin(margins.topMargin, container.getPaddingTop(), top);
      margins.bottomMargin = compensatedMargin(margins.bottomMargin, container.getPaddingBottom(),
          bottom);
      container.setLayoutParams(margins);
    }
    container.setPadding(left, top, right, bottom);
  }

  /**
   * Pushes the fill view down below a visible header, but only when hasTitle is true. Layout
   * params without margins are left untouched.
   */
  public static void layoutCardFill(View fillView, View headerView, boolean hasTitle) {
    if (fillView == null) {
      return;
    }
    ViewGroup.LayoutParams params = fillView.getLayoutParams();
    if (!(params instanceof ViewGroup.MarginLayoutParams)) {
      return;
    }
    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
    int headerHeight = 0;
    if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
      headerHeight = headerView.getHeight();
      // Before the header has been laid out, getHeight is 0, so the measured height is used
      // instead.
      if (headerHeight <= 0) {
        headerHeight = headerView.getMeasuredHeight();
      }
    }
    margins.topMargin = resolveCardFillTopMarginPx(headerHeight, hasTitle);
    fillView.setLayoutParams(margins);
  }

  static int resolveCardFillTopMarginPx(int titleBarHeightPx, boolean hasTitle) {
    return hasTitle && titleBarHeightPx > 0 ? titleBarHeightPx : 0;
  }

  /**
   * Returns true only when the config has a "shadow" object whose "enabled" is true; a missing or
   * non-boolean value counts as disabled.
   */
  public static boolean isShadowEnabled(JSONObject config) {
    if (config == null) {
      return false;
    }
    JSONObject shadow = config.optJSONObject("shadow");
    if (shadow == null) {
      return false;
    }
    return shadow.optBoolean("enabled", false);
  }

  /**
   * Reads "shadow".color, not a card key. A value that does not match the hex pattern returns
   * defaultHex unchanged.
   */
  public static String resolveShadowColorHex(JSONObject config, String defaultHex) {
    JSONObject cardConfig = config != null ? config.optJSONObject("shadow") : null;
    String hex = cardConfig != null ? cardConfig.optString("color", "") : "";
    if (looksLikeColorHex(hex)) {
      return hex.trim();
    }
    return defaultHex;
  }

  public static float resolveShadowOpacity(JSONObject config) {
    return resolveShadowFloat(config, "opacity", DEFAULT_SHADOW_OPACITY);
  }

  public static float resolveShadowBlurDp(JSONObject config) {
    return resolveShadowFloat(config, "blur", DEFAULT_SHADOW_BLUR_DP);
  }

  public static float resolveShadowOffsetXDp(JSONObject config) {
    return resolveShadowFloat(config, "offsetX", DEFAULT_SHADOW_OFFSET_X_DP);
  }

  public static float resolveShadowOffsetYDp(JSONObject config) {
    return resolveShadowFloat(config, "offsetY", DEFAULT_SHADOW_OFFSET_Y_DP);
  }

  /**
   * The has() check keeps absent keys on the default. A present value that is not numeric also
   * yields defaultValue through optDouble.
   */
  private static float resolveShadowFloat(JSONObject config, String key, float defaultValue) {
    JSONObject shadow = config != null ? config.optJSONObject("shadow") : null;
    if (shadow == null || !shadow.has(key)) {
      return defaultValue;
    }
    return (float) shadow.optDouble(key, defaultValue);
  }

  /**
   * Expects the gradient object itself and returns true only when its "enabled" is true.
   */
  public static boolean isGradientEnabled(JSONObject config) {
    return config != null && config.optBoolean("enabled", false);
  }

  /**
   * Tries the value, then the fallback, then uses white, so the result is always a colour.
   */
  private static int parseColorOrFallback(String hex, String fallbackHex) {
    Integer parsed = tryParseColor(hex);
    if (parsed != null) {
      return parsed;
    }
    parsed = tryParseColor(fallbackHex);
    return parsed != null ? parsed : Color.WHITE;
  }

  /**
   * Any parse exception turns into null, so callers can move on to their next candidate.
   */
  private static Integer tryParseColor(String hex) {
    if (isEmpty(hex)) {
      return null;
    }
    try {
      return Color.parseColor(hex.trim());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Uses the card's own background colour first. If that is missing, it uses colorHex when it
   * matches the hex pattern, or the theme's chat background otherwise, with the theme's chat alpha
   * applied.
   */
  private static int resolveBackgroundColorInt(JSONObject config, String colorHex) {
    return resolveFillColorInt(config != null ? config.optJSONObject("card") : null,
        looksLikeColorHex(colorHex) ? colorHex.trim() : ConfigDefaults.ThemeConfig.chatBackgroundColor,
        ConfigDefaults.ThemeConfig.chatAlpha);
  }

  /**
   * Returns the first candidate matching the hex pattern, trimmed, or an empty string if none
   * match.
   */
  static String resolveTextColorHex(JSONObject config, String colorHex, String defaultHex) {
    for (String candidate : textColorCandidates(config, colorHex, defaultHex)) {
      if (looksLikeColorHex(candidate)) {
        return candidate.trim();
      }
    }
    return "";
  }

  /**
   * Unlike resolveTextColorHex, this accepts any string Color.parseColor can read and ends on
   * white.
   */
  public static int resolveTextColorInt(JSONObject config, String colorHex, String defaultHex) {
    for (String candidate : textColorCandidates(config, colorHex, defaultHex)) {
      Integer parsed = tryParseColor(candidate);
      if (parsed != null) {
        return parsed;
      }
    }
    return Color.WHITE;
  }

  /**
   * Candidate order is card.textColor, then top-level "textColor", then the caller's colorHex.
   */
  private static String[] textColorCandidates(JSONObject config, String colorHex,
      String defaultHex) {
    String legacyTextColor = config != null ? config.optString("textColor", "") : "";
    return new String[] {
        resolveTextHex(config),
        legacyTextColor,
        colorHex
    };
  }

  /**
   * Priority is titleBar.titleColor, then card.textColor, then colorHex; an empty string means
   * none matched.
   */
  public static String resolveTitleColorHex(
      JSONObject config, String colorHex, String fallbackHex) {
    JSONObject titleBar = config != null ? config.optJSONObject("titleBar") : null;
    String titleColor = titleBar != null ? titleBar.optString("titleColor", "") : "";
    if (looksLikeColorHex(titleColor)) {
      return titleColor.trim();
    }
    String textHex = resolveTextHex(config);
    if (looksLikeColorHex(textHex)) {
      return textHex.trim();
    }
    return looksLikeColorHex(colorHex) ? colorHex.trim() : "";
  }

  public static String resolveTextHex(JSONObject config) {
    if (config == null) {
      return "";
    }
    JSONObject cardConfig = config.optJSONObject("card");
    return cardConfig != null ? cardConfig.optString("textColor", "") : "";
  }

  public static String resolveBackgroundHex(JSONObject config) {
    return config == null ? "" : resolveFillColorHex(config.optJSONObject("card"));
  }

  /**
   * A missing or non-integer "borderRadius" gives 16 dp.
   */
  public static int resolveBorderRadiusDp(JSONObject config) {
    if (config == null) {
      return DEFAULT_BORDER_RADIUS_DP;
    }
    return config.optInt("borderRadius", DEFAULT_BORDER_RADIUS_DP);
  }

  public static int resolveFillColorInt(JSONObject cardConfig, String fallbackColorHex) {
    return resolveFillColorInt(cardConfig, fallbackColorHex, 1.0);
  }

  /**
   * The card's own background colour takes its "transparency". Only the fallback colour uses
   * parentChatAlpha, and an unparseable fallback gives white.
   */
  public static int resolveFillColorInt(JSONObject cardConfig,
      String fallbackColorHex,
      double parentChatAlpha) {
    String hex = resolveFillColorHex(cardConfig);
    Integer parsed = tryParseColor(hex);
    if (parsed != null) {
      double transparency = resolveFillTransparency(cardConfig);
      return Styles.getColorWithAlpha(parsed, transparency);
    }
    parsed = tryParseColor(fallbackColorHex);
    // NaN or out-of-range alpha is treated as fully opaque, and opaque returns the parsed colour
    // without calling getColorWithAlpha.
    double alpha = Double.isNaN(parentChatAlpha) || parentChatAlpha < 0 || parentChatAlpha > 1
        ? 1.0
        : parentChatAlpha;
    return parsed != null ? (alpha >= 1.0
        ? parsed
        : Styles.getColorWithAlpha(parsed, alpha)) : Color.WHITE;
  }

  public static String resolveFillColorHex(JSONObject cardConfig) {
    if (cardConfig == null) {
      return "";
    }
    JSONObject background = cardConfig.optJSONObject("background");
    if (background == null) {
      return "";
    }
    String color = background.optString("color", "");
    return color != null ? color.trim() : "";
  }

  /**
   * Returns 1.0 when the key is missing, NaN or outside 0..1, so callers always get a usable
   * fraction.
   */
  public static double resolveFillTransparency(JSONObject cardConfig) {
    if (cardConfig == null) {
      return 1.0;
    }
    JSONObject background = cardConfig.optJSONObject("background");
    if (background == null || !background.has("transparency")) {
      return 1.0;
    }
    double transparency = background.optDouble("transparency", 1.0);
    if (Double.isNaN(transparency) || transparency < 0 || transparency > 1) {
      return 1.0;
    }
    return transparency;
  }

  public static int[] resolveGradientColorInts(JSONObject gradientConfig) {
    return resolveGradientColorInts(gradientConfig, 1.0);
  }

  /**
   * Returns null rather than an empty array whenever there is no usable gradient, so callers check
   * for null and for length.
   */
  public static int[] resolveGradientColorInts(JSONObject gradientConfig, double parentChatAlpha) {
    if (gradientConfig == null) {
      return null;
    }
    JSONArray colors = gradientConfig.optJSONArray("colors");
    if (colors == null || colors.length() == 0) {
      return null;
    }
    double alpha = Double.isNaN(parentChatAlpha) || parentChatAlpha < 0 || parentChatAlpha > 1
        ? 1.0
        : parentChatAlpha;
    List<Integer> list = new ArrayList<>();
    // Unparseable entries are skipped and do not count toward the cap. For example, ["#fff",
    // "bad", "#000", "#f00", "#0f0"] yields the first three valid entries: #fff, #000 and #f00.
    for (int i = 0; i < colors.length() && list.size() < MAX_GRADIENT_COLORS; i++) {
      Integer parsed = tryParseColor(colors.optString(i, ""));
      if (parsed != null) {
        list.add(Styles.getColorWithAlpha(parsed, alpha));
      }
    }
    // A single colour cannot form a gradient, so it is reported as no gradient.
    if (list.size() < 2) {
      return null;
    }
    int[] result = new int[list.size()];
    for (int i = 0; i < list.size(); i++) {
      result[i] = list.get(i);
    }
    return result;
  }

  public static int[] resolveGradientColorInts(JSONObject gradientConfig,
      JSONObject cardConfig) {
    return resolveGradientColorInts(gradientConfig, resolveFillTransparency(cardConfig));
  }

  /**
   * Keeps entries matching the hex pattern, which can differ from the entries
   * resolveGradientColorInts parses. Never returns null.
   */
  static List<String> resolveGradientColorHexes(JSONObject gradientConfig) {
    List<String> hexes = new ArrayList<>();
    if (gradientConfig == null) {
      return hexes;
    }
    JSONArray colors = gradientConfig.optJSONArray("colors");
    if (colors == null) {
      return hexes;
    }
    for (int i = 0; i < colors.length() && hexes.size() < MAX_GRADIENT_COLORS; i++) {
      String color = colors.optString(i, "").trim();
      if (looksLikeColorHex(color)) {
        hexes.add(color);
      }
    }
    return hexes;
  }

  /**
   * A missing or unknown direction falls to top-to-bottom.
   */
  public static GradientDrawable.Orientation resolveGradientOrientation(JSONObject gradientConfig) {
    int direction = gradientConfig != null ? gradientConfig.optInt("direction",
        GRADIENT_TOP_TO_BOTTOM) : GRADIENT_TOP_TO_BOTTOM;
    switch (direction) {
      case GRADIENT_LEFT_TO_RIGHT:
        return GradientDrawable.Orientation.LEFT_RIGHT;
      case GRADIENT_TOP_LEFT_TO_BOTTOM_RIGHT:
        return GradientDrawable.Orientation.TL_BR;
      case GRADIENT_TOP_TO_BOTTOM:
      default:
        return GradientDrawable.Orientation.TOP_BOTTOM;
    }
  }

  /**
   * Returns card.gradient only when its "enabled" flag is true; otherwise null, which makes
   * callers use the solid fill.
   */
  static JSONObject resolveGradientConfig(JSONObject config) {
    if (config == null) {
      return null;
    }
    JSONObject cardConfig = config.optJSONObject("card");
    if (cardConfig == null) {
      return null;
    }
    JSONObject gradientConfig = cardConfig.optJSONObject("gradient");
    return isGradientEnabled(gradientConfig) ? gradientConfig : null;
  }

  private static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }

  /**
   * Accepts '#' followed by exactly 3, 6 or 8 hex digits, after trimming.
   */
  private static boolean looksLikeColorHex(String colorHex) {
    if (isEmpty(colorHex)) {
      return false;
    }
    return colorHex.trim().matches("#([0-9A-Fa-f]{3}|[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");
  }

  private HelpCenterCardShell() {
  }

  /**
   * Draws the shadow once into a bitmap sized to its bounds and reuses that bitmap until the
   * bounds change.
   */
  private static final class SoftShadowDrawable extends Drawable {
    private static final Xfermode CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerRadiusPx;
    private final float blurPx;
    private final float dxPx;
    private final float dyPx;
    private final float insetLeft;
    private final float insetTop;
    private final float insetRight;
    private final float insetBottom;
    private final int shadowColor;

    /**
     * Cached bitmap and the size it was rendered at; both sizes are reset to 0 whenever the bitmap
     * is released.
     */
    private Bitmap shadowBitmap;
    private int bitmapW;
    private int bitmapH;

    SoftShadowDrawable(
        float cornerRadiusPx,
        float blurPx,
        float dxPx,
        float dyPx,
        float insetLeft,
        float insetTop,
        float insetRight,
        float insetBottom,
        int shadowColor) {
      this.cornerRadiusPx = cornerRadiusPx;
      this.blurPx = blurPx;
      this.dxPx = dxPx;
      this.dyPx = dyPx;
      this.insetLeft = insetLeft;
      this.insetTop = insetTop;
      this.insetRight = insetRight;
      this.insetBottom = insetBottom;
      this.shadowColor = shadowColor;
    }

    @Override
    public void draw(Canvas canvas) {
      Rect bounds = getBounds();
      int w = bounds.width();
      int h = bounds.height();
      // Empty bounds draw nothing and allocate no bitmap.
      if (w <= 0 || h <= 0) {
        return;
      }
      Bitmap bitmap = ensureBitmap(w, h);
      // A null bitmap means allocation ran out of memory, so this frame is drawn without a shadow.
      if (bitmap == null) {
        return;
      }
      canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
    }

    /**
     * Alpha and colour filters are not applied; the shadow colour is fixed when the bitmap is
     * rendered.
     */
    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
    }

    /**
     * The cached bitmap is freed here and rebuilt lazily on the next draw at the new size.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      recycleBitmap();
    }

    /**
     * Returns the cached bitmap only on an exact size match. Otherwise it renders a new one, or
     * returns null if allocation fails.
     */
    private Bitmap ensureBitmap(int width, int height) {
      if (shadowBitmap != null && bitmapW == width && bitmapH == height) {
        return shadowBitmap;
      }
      recycleBitmap();
      Bitmap bitmap;
      try {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      } catch (OutOfMemoryError ignored) {
        return null;
      }
      bitmap.eraseColor(Color.TRANSPARENT);
      Canvas canvas = new Canvas(bitmap);

      // The card rectangle is the bounds minus the insets. When the insets leave no positive area,
      // the bitmap stays fully transparent.
      float left = insetLeft;
      float top = insetTop;
      float right = width - insetRight;
      float bottom = height - insetBottom;
      if (right > left && bottom > top) {
        paint.setXfermode(null);
        paint.setColor(shadowColor);
        // The blur mask radius is half the blur, with a minimum of 1 px.
        paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, blurPx * 0.5f),
            BlurMaskFilter.Blur.NORMAL));
        canvas.drawRoundRect(left + dxPx, top + dyPx, right + dxPx, bottom + dyPx,
            cornerRadiusPx,
            cornerRadiusPx, paint);
        // Clear the card area so the shadow only shows around it.
        paint.setMaskFilter(null);
        paint.setXfermode(CLEAR);
        canvas.drawRoundRect(left, top, right, bottom, cornerRadiusPx, cornerRadiusPx, paint);
        paint.setXfermode(null);
      }

      shadowBitmap = bitmap;
      bitmapW = width;
      bitmapH = height;
      return bitmap;
    }

    /**
     * Releases the bitmap memory right away instead of leaving it for garbage collection.
     */
    private void recycleBitmap() {
      if (shadowBitmap != null) {
        shadowBitmap.recycle();
        shadowBitmap = null;
        bitmapW = 0;
        bitmapH = 0;
      }
    }
  }
}
