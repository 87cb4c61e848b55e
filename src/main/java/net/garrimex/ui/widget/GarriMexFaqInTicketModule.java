/*
 * Renders a help-center card previewing one conversation message: an optional title bar, a sender
 * label, a summary, an unread dot, a time and a continue link. Callers fill an InTicketData and
 * call bind with an optional JSON config, and bind hides the view and returns false when there is
 * nothing to show. The config's titleBar object supplies the title bar mode, background and bold
 * title. InTicketStyleDefaults supplies the label and secondary-text alphas, and
 * HelpCenterCardShell.layoutCardFill sizes the card fill against the title row.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.config.InTicketStyleDefaults;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * 帮助中心「工单/人工会话预览卡」。
 */
public class GarriMexFaqInTicketModule extends FrameLayout {

    /**
     * These are the senderType values that bind maps to a label string; any other value hides the
     * label.
     */
    public static final int SENDER_AGENT = 1;
    public static final int SENDER_PLAYER = 2;

    private final ViewGroup outer;
    private final ViewGroup card;
    private final View cardFill;
    private final View titleRow;
    private final ImageView ivTitleIcon;
    private final TextView tvSectionTitle;
    private final TextView tvLabel;
    private final TextView tvSummary;
    private final View unreadDot;
    private final TextView tvTime;
    private final TextView tvContinue;

    public GarriMexFaqInTicketModule(Context context) {
        this(context, null);
    }

    public GarriMexFaqInTicketModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only outer is null-checked after lookup. bind uses the other found views directly, so those
     * ids must exist in the inflated layout.
     */
    public GarriMexFaqInTicketModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(0x00000000);
        inflate(context, ResResolver.getLayoutId("garrimex_layout_faq_in_ticket_module"), this);
        outer = findViewById(ResResolver.getViewId("garrimex_in_ticket_outer"));
        card = findViewById(ResResolver.getViewId("garrimex_in_ticket_card"));
        cardFill = findViewById(ResResolver.getViewId("garrimex_in_ticket_card_fill"));
        titleRow = findViewById(ResResolver.getViewId("garrimex_in_ticket_title_row"));
        ivTitleIcon = findViewById(ResResolver.getViewId("garrimex_iv_in_ticket_title_icon"));
        tvSectionTitle = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_section_title"));
        tvLabel = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_label"));
        tvSummary = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_summary"));
        unreadDot = findViewById(ResResolver.getViewId("garrimex_v_in_ticket_unread"));
        tvTime = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_time"));
        tvContinue = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_continue"));
        if (outer != null) {
            outer.setClipChildren(false);
            outer.setClipToPadding(false);
        }
    }

    /**
     * Falls back to a solid colour, with the chat background as default, unless titleBar.gradient
     * is enabled and at least two gradient colours resolve.
     */
    private void applyTitleBarBackground(JSONObject config) {
        JSONObject titleBar = config != null ? config.optJSONObject("titleBar") : null;
        JSONObject gradient = titleBar != null ? titleBar.optJSONObject("gradient") : null;
        if (HelpCenterCardShell.isGradientEnabled(gradient)) {
            int[] colors = HelpCenterCardShell.resolveGradientColorInts(gradient, titleBar);
            if (colors != null && colors.length >= 2) {
                GradientDrawable gd = new GradientDrawable(
                        HelpCenterCardShell.resolveGradientOrientation(gradient), colors);
                titleRow.setBackground(gd);
                return;
            }
        }
        titleRow.setBackgroundColor(HelpCenterTitleBar.resolveTitleBarBackgroundColorInt(
                config, ConfigDefaults.ThemeConfig.chatBackgroundColor));
    }

    /**
     * Returns false and hides the card for null or invisible data; otherwise it fills the views
     * from data and config and returns true.
     */
    public boolean bind(InTicketData data, JSONObject config) {
        if (data == null || !data.visible) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);

        // A null config or an absent mode key gives mode 1, so a card without configuration gets
        // the separated title bar.
        JSONObject titleBar = config != null ? config.optJSONObject("titleBar") : null;
        // title bar mode: 0 = hidden, 1 = compact (separated), 2 = transparent
        int titleBarMode = titleBar != null
                ? titleBar.optInt("mode", 1)
                : 1;

        if (titleBarMode == 0) {
            titleRow.setVisibility(GONE);
            titleRow.setBackground(null);
        } else {
            titleRow.setVisibility(VISIBLE);
            if (titleBarMode == 2) {
                titleRow.setBackgroundColor(0x00000000);
            } else {
                applyTitleBarBackground(config);
            }
            // Unlike the task-center card, the section colour is resolved only when the row is
            // shown, since nothing else here uses it; an empty hex falls back to chatTextColor.
            String sectionColorHex = HelpCenterCardShell.resolveTitleColorHex(
                    config, ConfigDefaults.ThemeConfig.chatTextColor, ConfigDefaults.ThemeConfig.chatBackgroundColor);
            int sectionColor = Styles.getColorWithAlpha(
                    TextUtils.isEmpty(sectionColorHex) ? ConfigDefaults.ThemeConfig.chatTextColor : sectionColorHex, 1.0);
            // Resetting the typeface stops a bold face from an earlier bind from sticking when
            // titleBold is now false.
            tvSectionTitle.setTypeface(Typeface.DEFAULT);
            Styles.reRenderTextView(tvSectionTitle, data.sectionTitle, sectionColor, true, 14);
            if (titleBar == null || titleBar.optBoolean("titleBold", true)) {
                Styles.applyBoldTypeface(tvSectionTitle);
            }
            Styles.loadIconOrHide(ivTitleIcon,
                    titleBar != null ? JsonHelper.optString(titleBar, "icon") : "");
        }

        // This is separated only in mode 1. In that case the fill layout is posted to titleRow and
        // runs after bind returns; otherwise it runs immediately.
        final boolean separated = titleBarMode == 1
                && titleRow.getVisibility() == VISIBLE;
        Runnable doLayout = new Runnable() {
            @Override
            public void run() {
                HelpCenterCardShell.layoutCardFill(cardFill, titleRow, separated);
            }
        };
        if (separated) {
            titleRow.post(doLayout);
        } else {
            doLayout.run();
        }

        int textColor = HelpCenterCardShell.resolveTextColorInt(
                config, ConfigDefaults.ThemeConfig.chatTextColor, ConfigDefaults.ThemeConfig.chatBackgroundColor);
        int colorAccent = Styles.getColor(ConfigDefaults.ThemeConfig.accentColor);
        // The label alpha tints the accent for the sender label background, and the secondary
        // alpha tints the body text colour for the time and continue link.
        double labelBgAlpha = InTicketStyleDefaults.resolveInTicketLabelBackgroundAlpha(config);
        int labelBg = Styles.getColorWithAlpha(colorAccent, labelBgAlpha);
        double secondaryColorA = InTicketStyleDefaults.resolveInTicketSecondaryTextAlpha(config);
        int secondaryColor = Styles.getColorWithAlpha(textColor, secondaryColorA);

        if (data.senderType == SENDER_AGENT || data.senderType == SENDER_PLAYER) {
            String labelText = ResResolver.getString(
                    data.senderType == SENDER_AGENT ? "garrimex_sender_agent" : "garrimex_sender_player");
            Styles.reRenderTextView(tvLabel, labelText, colorAccent, true, 12);
            tvLabel.setIncludeFontPadding(false);
            tvLabel.setGravity(Gravity.CENTER);
            tvLabel.setBackground(Styles.getDrawable(labelBg, 999));
        } else {
            tvLabel.setVisibility(GONE);
        }

        Styles.reRenderTextView(tvSummary, data.summary != null ? data.summary : "", textColor, true, 14);

        if (data.hasUnread) {
            unreadDot.setVisibility(VISIBLE);
            // The dot is a fixed opaque red, independent of the theme colours.
            unreadDot.setBackground(Styles.getDrawable(0xFFFF0000, 999));
        } else {
            unreadDot.setVisibility(GONE);
        }

        // A zero or negative messageTime skips formatting; a positive one is shown as
        // year-month-day hours:minutes.
        if (data.messageTime > 0) {
            Styles.reRenderTextView(tvTime, DateFormatUtil.dateFormat(data.messageTime,
                    "yyyy-MM-dd HH:mm"), secondaryColor, true, 12);
        } else {
            tvTime.setVisibility(GONE);
        }

        // A missing or empty resource leaves the continue link text empty rather than showing a
        // bare " >".
        String continueText = ResResolver.getString("garrimex_continue_conversation");
        if (!TextUtils.isEmpty(continueText)) {
            continueText = continueText + " >";
        } else {
            continueText = "";
        }
        Styles.reRenderTextView(tvContinue, continueText, secondaryColor, true, 12);

        // The whole card and the continue link share one listener.
        setOnClickListener(data.clickListener);
        tvContinue.setOnClickListener(data.clickListener);
        return true;
    }

    /**
     * These getters expose inflated containers for callers to adjust; each is null if the layout
     * lacks its id.
     */
    public ViewGroup getCard() {
        return card;
    }

    public View getCardFill() {
        return cardFill;
    }

    public ViewGroup getOuter() {
        return outer;
    }

    /**
     * Plain holder read on each bind; senderType is matched against SENDER_AGENT and
     * SENDER_PLAYER.
     */
    public static class InTicketData {
        public boolean visible;
        public String sectionTitle;
        public int senderType;
        public String summary;
        public boolean hasUnread;
        public long messageTime;
        public View.OnClickListener clickListener;
    }
}
