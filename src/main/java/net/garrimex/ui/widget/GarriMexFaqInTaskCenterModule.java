/*
 * Renders a help-center card previewing one task: an optional title bar with section title, icon
 * and count badge, then the task title, an unread dot, a time, a status pill and a view link.
 * Callers fill an InTaskCenterData and call bind with an optional JSON config, and bind hides the
 * view and returns false when there is nothing to show. The config's titleBar object sets the bar
 * mode, its gradient or solid background and a bold title. HelpCenterCardShell.layoutCardFill then
 * sizes the card fill against the title row.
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
import net.garrimex.data.localize.config.InTaskCenterStyleDefaults;
import net.garrimex.ui.task.TaskStatusViewModeHelper;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * 帮助中心「Task Center 通知卡」。
 */
public class GarriMexFaqInTaskCenterModule extends FrameLayout {
    private final ViewGroup outer;
    private final ViewGroup card;
    private final View cardFill;
    private final View titleRow;
    private final ImageView ivTitleIcon;
    private final TextView tvSectionTitle;
    private final TextView tvCount;
    private final TextView tvTitle;
    private final View unreadDot;
    private final TextView tvTime;
    private final TextView tvStatus;
    private final TextView tvViewDetails;

    public GarriMexFaqInTaskCenterModule(Context context) {
        this(context, null);
    }

    public GarriMexFaqInTaskCenterModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are found by resource name through ResResolver. Only outer is null-checked, so the
     * other ids must exist in the inflated layout because bind uses them directly.
     */
    public GarriMexFaqInTaskCenterModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clipping is off here and on outer so children may draw beyond their bounds; the
        // transparent background leaves all painting to the layout.
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(0x00000000);
        inflate(context, ResResolver.getLayoutId("garrimex_layout_faq_in_task_center_module"), this);
        outer = findViewById(ResResolver.getViewId("garrimex_in_task_center_outer"));
        card = findViewById(ResResolver.getViewId("garrimex_in_task_center_card"));
        cardFill = findViewById(ResResolver.getViewId("garrimex_in_task_center_card_fill"));
        titleRow = findViewById(ResResolver.getViewId("garrimex_in_task_center_title_row"));
        ivTitleIcon = findViewById(ResResolver.getViewId("garrimex_iv_in_task_center_title_icon"));
        tvSectionTitle = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_section_title"));
        tvCount = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_count"));
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_title"));
        unreadDot = findViewById(ResResolver.getViewId("garrimex_v_in_task_center_unread"));
        tvTime = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_time"));
        tvStatus = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_status"));
        tvViewDetails = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_view_details"));
        if (outer != null) {
            outer.setClipChildren(false);
            outer.setClipToPadding(false);
        }
    }

    /**
     * A count of zero or less hides the badge. Minimum width equals minimum height, so a one-digit
     * count stays round and longer counts widen with 6dp side padding.
     */
    private void applyCountBadge(int count, int accentColor) {
        if (count <= 0) {
            tvCount.setVisibility(GONE);
            return;
        }
        int dia = Styles.dpToPx(getContext(), 20);
        // Half the diameter as radius rounds the ends fully; if dpToPx gives 60, the radius is 30.
        int radius = dia / 2;
        int padH = Styles.dpToPx(getContext(), 6);
        int bg = Styles.getColorWithAlpha(accentColor, 0.4f);
        Styles.reRenderTextView(tvCount, String.valueOf(count), accentColor, true, 12);
        tvCount.setIncludeFontPadding(false);
        tvCount.setGravity(Gravity.CENTER);
        tvCount.setMinHeight(dia);
        tvCount.setMinWidth(dia);
        tvCount.setPadding(padH, 0, padH, 0);
        tvCount.setBackground(Styles.getDrawable(bg, radius));
        tvCount.setVisibility(VISIBLE);
    }

    private void applyStatusTag(String statusText, int accentColor, int bgColor) {
        if (TextUtils.isEmpty(statusText)) {
            tvStatus.setVisibility(GONE);
            return;
        }
        Styles.reRenderTextView(tvStatus, statusText, accentColor, true, 12);
        tvStatus.setIncludeFontPadding(false);
        tvStatus.setGravity(Gravity.CENTER);
        tvStatus.setBackground(Styles.getDrawable(bgColor, 999));
        tvStatus.setVisibility(VISIBLE);
    }

    /**
     * A gradient is used only when titleBar.gradient is enabled and at least two colours resolve.
     * In every other case, including a null config, the row gets a solid colour with the chat
     * background as default.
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
     * The count badge, unread dot, time and status pill are each shown or hidden on every call, so
     * one instance can be rebound with new data. Returns true once the card is filled.
     */
    public boolean bind(InTaskCenterData data, JSONObject config) {
        if (data == null || !data.visible) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);

        // A missing titleBar or mode key gives mode 1. A value outside 0 to 2 still shows the row
        // with its configured background, but it is not treated as separated.
        JSONObject titleBar = config != null ? config.optJSONObject("titleBar") : null;
        // title bar mode: 0 = hidden, 1 = compact (separated), 2 = transparent
        int titleBarMode = titleBar != null
                ? titleBar.optInt("mode", 1)
                : 1;

        // Resolved before the mode check because the count badge uses this colour even when the
        // title row is hidden; an empty hex falls back to chatTextColor.
        String sectionColorHex = HelpCenterCardShell.resolveTitleColorHex(
                config, ConfigDefaults.ThemeConfig.chatTextColor, ConfigDefaults.ThemeConfig.chatBackgroundColor);
        int sectionTextColor = Styles.getColorWithAlpha(
                TextUtils.isEmpty(sectionColorHex) ? ConfigDefaults.ThemeConfig.chatTextColor : sectionColorHex, 1.0);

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
            // Resetting the typeface first drops a bold face left by an earlier bind when
            // titleBold is now false.
            tvSectionTitle.setTypeface(Typeface.DEFAULT);
            Styles.reRenderTextView(tvSectionTitle, data.sectionTitle, sectionTextColor, true, 14);
            // The title is bold unless titleBar explicitly sets titleBold to false.
            if (titleBar == null || titleBar.optBoolean("titleBold", true)) {
                Styles.applyBoldTypeface(tvSectionTitle);
            }
            Styles.loadIconOrHide(ivTitleIcon,
                    titleBar != null ? JsonHelper.optString(titleBar, "icon") : "");
        }

        // This is true only in mode 1, where the row was just made visible.
        final boolean separated = titleBarMode == 1
                && titleRow.getVisibility() == VISIBLE;
        Runnable doLayout = new Runnable() {
            @Override
            public void run() {
                HelpCenterCardShell.layoutCardFill(cardFill, titleRow, separated);
            }
        };
        // When separated, the fill layout is posted to titleRow and runs after bind returns rather
        // than inside it; in the other modes it runs at once.
        if (separated) {
            titleRow.post(doLayout);
        } else {
            doLayout.run();
        }

        int textColorHex = HelpCenterCardShell.resolveTextColorInt(
                config, ConfigDefaults.ThemeConfig.chatTextColor, ConfigDefaults.ThemeConfig.chatBackgroundColor);
        int colorAccent = Styles.getColor(ConfigDefaults.ThemeConfig.accentColor);
        // The label alpha tints the accent for the status pill background, and the secondary alpha
        // tints the body text colour for the time and view link.
        double tagBgAlpha = InTaskCenterStyleDefaults.resolveInTaskCenterLabelBackgroundAlpha(config);
        int tagBg = Styles.getColorWithAlpha(colorAccent, tagBgAlpha);
        double timeStatusRgbA = InTaskCenterStyleDefaults.resolveInTaskCenterSecondaryTextAlpha(config);
        int timeStatusColor = Styles.getColorWithAlpha(textColorHex, timeStatusRgbA);

        applyCountBadge(data.count, sectionTextColor);
        Styles.reRenderTextView(tvTitle, data.title != null ? data.title : "", textColorHex, true, 14);

        if (data.hasUnread) {
            unreadDot.setVisibility(VISIBLE);
            unreadDot.setBackground(Styles.getDrawable(0xFFFF4747, 999));
        } else {
            unreadDot.setVisibility(GONE);
        }

        // A zero or negative time hides the time line.
        if (data.time > 0) {
            tvTime.setVisibility(VISIBLE);
            Styles.reRenderTextView(tvTime, DateFormatUtil.dateFormat(data.time,
                    "yyyy-MM-dd HH:mm"), timeStatusColor, true, 12);
        } else {
            tvTime.setVisibility(GONE);
        }

        // An empty badge text from the helper hides the status pill through applyStatusTag.
        applyStatusTag(TaskStatusViewModeHelper.resolveListBadgeText(
                data.statusListViewMode, data.status, data.currentStatus),
                colorAccent, tagBg);

        // The literal View is used when the string resource is missing or empty.
        String viewLabel = ResResolver.getString("garrimex_view");
        if (TextUtils.isEmpty(viewLabel)) {
            viewLabel = "View";
        }
        Styles.reRenderTextView(tvViewDetails, viewLabel + " >", timeStatusColor, true, 12);

        // The card and the view link share one listener, so a tap on either fires it.
        setOnClickListener(data.clickListener);
        tvViewDetails.setOnClickListener(data.clickListener);
        return true;
    }

    /**
     * These getters hand out inflated containers so callers can adjust them; each is null if the
     * layout lacks its id.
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
     * Plain holder read on each bind; visible set to false hides the whole card.
     */
    public static class InTaskCenterData {
        public boolean visible;
        public int count;
        public String sectionTitle;
        public String title;
        public boolean hasUnread;
        public long time;
        public String status;
        public String currentStatus;
        public int statusListViewMode;
        public View.OnClickListener clickListener;
    }
}
