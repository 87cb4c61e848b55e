/*
 * Renders a help-center card with an icon, title, optional count, status pill, subtitle and arrow
 * over a custom card drawable. bind takes an OngoingData and hides the view, returning false, when
 * that data is absent or not visible. Otherwise it colours everything from
 * ConfigDefaults.ThemeConfig; unlike the other card modules, it reads no JSON config.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class GarriMexFaqOngoingModule extends RelativeLayout {

    private RelativeLayout rootLayout;
    private GarriMexOngoingCardDrawable ongoingCardDrawable;
    private ImageView ivIcon;
    private ImageView ivArrow;
    private TextView tvTitle;
    private TextView tvCount;
    private TextView tvStatus;
    private TextView tvSubtitle;

    public GarriMexFaqOngoingModule(Context context) {
        this(context, null);
    }

    public GarriMexFaqOngoingModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The drawable is created with zero colours and recoloured on each bind through setColors.
     */
    public GarriMexFaqOngoingModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ResResolver.getLayoutId("garrimex_layout_faq_ongoing_module"), this);
        rootLayout = findViewById(ResResolver.getViewId("garrimex_rl_ongoing_root"));
        ivIcon = findViewById(ResResolver.getViewId("garrimex_iv_ongoing_icon"));
        ivArrow = findViewById(ResResolver.getViewId("garrimex_iv_ongoing_arrow"));
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_title"));
        tvCount = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_count"));
        tvStatus = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_status"));
        tvSubtitle = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_subtitle"));
        ongoingCardDrawable = new GarriMexOngoingCardDrawable(context, 0, 0);
        rootLayout.setBackground(ongoingCardDrawable);
    }

    /**
     * A null view is ignored and empty text hides the pill. Otherwise the text shows in a single
     * line of accent colour on a 0.3-alpha accent background, at least 20dp high.
     */
    private static void applyOngoingStatusTag(TextView tag, String text) {
        if (tag == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            tag.setVisibility(GONE);
            return;
        }
        tag.setVisibility(VISIBLE);
        int fg = Styles.getColor(ConfigDefaults.ThemeConfig.accentColor);
        int bg = Styles.getColorWithAlpha(ConfigDefaults.ThemeConfig.accentColor, 0.3f);
        Styles.reRenderTextView(tag, text, fg, true, 12);
        tag.setIncludeFontPadding(false);
        tag.setSingleLine(true);
        tag.setMinHeight(Styles.dpToPx(tag.getContext(), 20));
        tag.setGravity(Gravity.CENTER);
        tag.setBackground(Styles.getDrawable(bg, 999));
    }

    /**
     * Passes whether the text is non-empty as the boolean argument, where the other calls in this
     * class pass true, so null and empty count text are handled differently from the titles.
     */
    private void renderOptionalText(TextView textView, String text, int textSizeSp, int color) {
        Styles.reRenderTextView(textView, text, color, !TextUtils.isEmpty(text), textSizeSp);
    }

    public boolean bind(OngoingData data) {
        if (data == null || !data.visible) {
            setVisibility(GONE);
            return false;
        }

        setVisibility(VISIBLE);

        // The panel uses the chat background at the theme's chat alpha. The accent comes from the
        // user bubble colour at full alpha and tints the drawable, icon and arrow.
        int panelColor = Styles.getColorWithAlpha(ConfigDefaults.ThemeConfig.chatBackgroundColor, ConfigDefaults.ThemeConfig.chatAlpha);
        int accentColor = Styles.getColorWithAlpha(ConfigDefaults.ThemeConfig.userBubbleColor, 1.0);
        if (ongoingCardDrawable != null) {
            ongoingCardDrawable.setColors(panelColor, accentColor);
        }

        Styles.reRenderImageView(ivIcon, data.icon, accentColor);
        Styles.reRenderImageView(ivArrow, "garrimex_svg_ic_arrow_right", accentColor);

        Styles.reRenderTextView(tvTitle, data.title, Styles.getColor(ConfigDefaults.ThemeConfig.chatTextColor), true, 14);
        Styles.applyBoldTypeface(tvTitle);
        // Only the count goes through renderOptionalText; the title and subtitle pass true
        // regardless of content.
        renderOptionalText(tvCount, data.countText, 12, Styles.getColor(ConfigDefaults.ThemeConfig.accentColor));
        applyOngoingStatusTag(tvStatus, data.statusText);
        Styles.reRenderTextView(tvSubtitle, data.subtitle, Styles.getColor(ConfigDefaults.ThemeConfig.chatTextColor), true, 14);

        // The listener is set on the whole card only.
        setOnClickListener(data.clickListener);
        return true;
    }

    /**
     * Plain holder read on each bind; icon is passed to Styles.reRenderImageView the same way as
     * the arrow's resource name.
     */
    public static class OngoingData {
        public boolean visible;
        public String title;
        public String countText;
        public String statusText;
        public String subtitle;
        public String icon;
        public View.OnClickListener clickListener;
    }
}
