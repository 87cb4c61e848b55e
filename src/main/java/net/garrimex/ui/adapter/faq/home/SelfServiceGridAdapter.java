/*
 * Renders a list of self-service entries as styled cards in a RecyclerView and reports each
 * entry's grid width and height units to the flow layout manager. `update` replaces the item list,
 * and `setItemStyle` stores one shared JSON style and text color that every bind reads. Each bind
 * sets padding, shadow, background, icon, layout and title for one holder. A bind may also start a
 * remote background-image load, which is matched back to its holder through the `itemFace` tag.
 * Neither setter triggers a rebind, so style changes show only on holders bound after the change.
 */
package net.garrimex.ui.adapter.faq.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.ConfigDefaults;
import net.garrimex.core.ui.glide.Glide;
import net.garrimex.core.ui.glide.request.animation.GlideAnimation;
import net.garrimex.core.ui.glide.request.target.SimpleTarget;
import net.garrimex.ui.widget.HelpCenterCardShell;
import net.garrimex.ui.widget.SelfServiceFlowLayoutManager;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * 自助服务 item 的 Adapter，持有 items 列表，
 * 在 onBindViewHolder 中按 shared item style 绑定：
 * space / borderRadius 控制内边距与圆角、shadow 控制阴影，bgColor / bgImage / bgAlpha / gradient 控制卡片背景；
 * titleLineCount 控制标题行数，imageTitleLayout 控制图文布局。
 * garrimex_svg_ 开头的 icon 走本地 SVG，其它 icon 走统一加载与占位图；
 * 整卡点击只回调给监听者。
 */
public class SelfServiceGridAdapter extends RecyclerView.Adapter<SelfServiceGridAdapter.SelfServiceViewHolder>
        implements SelfServiceFlowLayoutManager.SpanSizeProvider {

    /**
     * 整卡点击回调
     */
    public interface OnSelfServiceItemClickListener {
        void onSelfServiceItemClick(SelfServiceModuleItem item);
    }

    /**
     * Fallback corner radius in dp, used when there is no style or `borderRadius` is negative; an
     * explicit 0 is kept and gives square corners.
     */
    private static final int DEFAULT_BORDER_RADIUS_DP = 12;
    /**
     * Fallback padding in dp, used when `space` is missing or not positive, so `space` 0 still
     * yields 12dp.
     */
    private static final int DEFAULT_ITEM_SPACE_DP = 12;
    /**
     * Fallback title line count, used when `titleLineCount` is missing or not positive.
     */
    private static final int DEFAULT_TITLE_LINE_COUNT = 2;
    /**
     * Gap between icon and title: it becomes the title's top margin in the vertical layout and its
     * start margin in the horizontal layout.
     */
    private static final float INNER_SPACING_DP = 4.0f;

    // 图文布局常量：纵向堆叠 / 横向单行
    private static final int LAYOUT_VERTICAL = 1;
    /**
     * Only this value selects the row layout; any other `imageTitleLayout` value, including
     * unknown ones, falls back to vertical stacking.
     */
    private static final int LAYOUT_HORIZONTAL = 2;

    private final Context context;
    /**
     * Adapter-owned list: `update` copies the caller's elements into it, so later changes to the
     * caller's list do not reach the adapter until `update` is called again.
     */
    private final List<SelfServiceModuleItem> items = new ArrayList<>();

    /**
     * May be null, in which case every resolve method returns its default and `applyContentLayout`
     * uses the vertical layout.
     */
    private JSONObject sharedItemStyle;
    private int entryTextColor;
    /**
     * May be null; clicks are then ignored, and the field is read at click time, so a listener set
     * after binding still receives clicks.
     */
    private OnSelfServiceItemClickListener clickListener;

    public SelfServiceGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public SelfServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // `attachToRoot` is false because RecyclerView attaches item views itself; passing
        // `parent` still gives the inflated root the proper layout params.
        View itemView = inflater.inflate(
                ResResolver.getLayoutId("garrimex_ada_faq_self_service_item"),
                parent,
                false
        );
        return new SelfServiceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SelfServiceViewHolder holder, int position) {
        // 取出当前 item，整卡点击时回调给监听者
        final SelfServiceModuleItem item = items.get(position);

        // Style values are resolved on every bind, so a `setItemStyle` call takes effect the next
        // time each holder is bound.
        int itemSpaceDp = resolveItemSpaceDp();
        int itemPadding = Styles.dpToPx(context, itemSpaceDp);
        int borderRadius = Styles.dpToPx(context, resolveItemBorderRadiusDp());
        int titleLineCount = resolveTitleLineCount();

        holder.contentLayout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        // The shadow receives the radius in dp units, while the background drawables receive the
        // pixel value computed above.
        applyItemShadow(holder.itemContainer, resolveItemBorderRadiusDp());
        // The color or gradient is drawn first; a remote `bgImage`, if any, replaces it later only
        // when its load succeeds.
        bindItemBackground(holder, item, borderRadius);

        // garrimex_svg_ 走本地 SVG 路径，其它 icon 名称走统一加载与占位图
        boolean showIcon = bindSelfServiceIcon(holder.iconView, item.icon);

        boolean showTitle = !TextUtils.isEmpty(item.title);

        // 根据 imageTitleLayout 和实际内容决定纵向/横向布局
        applyContentLayout(holder, showIcon, showTitle);

        // 标题行数
        holder.textView.setMaxLines(titleLineCount);
        holder.textView.setEllipsize(TextUtils.TruncateAt.END);

        // 标题文字
        if (showTitle) {
            holder.textView.setVisibility(View.VISIBLE);
            Styles.reRenderTextView(holder.textView, item.title, entryTextColor, true, 14);
        } else {
            // GONE rather than INVISIBLE, so an icon-only card reserves no space for the title.
            holder.textView.setVisibility(View.GONE);
        }

        // 点击事件：只把当前 item 回调给监听者
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSelfServiceItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 按 widthUnits/heightUnits 占用格子宽高，越界位置返回 1
     */
    @Override
    public int getItemWidthUnits(int position) {
        if (position < 0 || position >= items.size()) {
            return 1;
        }
        return items.get(position).widthUnits;
    }

    @Override
    public int getItemHeightUnits(int position) {
        if (position < 0 || position >= items.size()) {
            return 1;
        }
        return items.get(position).heightUnits;
    }

    /**
     * Does not call `notifyDataSetChanged`; call it before `update`, or rebind afterwards, for the
     * new style to reach visible cards.
     */
    public void setItemStyle(JSONObject itemStyle, int textColor) {
        this.sharedItemStyle = itemStyle;
        this.entryTextColor = textColor;
    }

    public void setOnSelfServiceItemClickListener(OnSelfServiceItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 更新 item 列表
     */
    public void update(List<SelfServiceModuleItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * 根据 imageTitleLayout 配置和实际内容（有无图标/标题）动态调整布局：
     * - 纵向堆叠（imageTitleLayout=1）：图标和标题文字上下排列，居中
     * - 横向单行（imageTitleLayout=2）：图标和标题文字左右排列，垂直居中
     * 只有图标或只有标题时，纵向居中且不加间距。
     */
    private void applyContentLayout(SelfServiceViewHolder holder, boolean showIcon, boolean showTitle) {
        LinearLayout contentLayout = holder.contentLayout;
        TextView textView = holder.textView;
        View iconView = holder.iconView;

        int innerMargin = Styles.dpToPx(context, INNER_SPACING_DP);
        ViewGroup.MarginLayoutParams iconLp = getMarginLayoutParams(iconView);
        ViewGroup.MarginLayoutParams textLp = getMarginLayoutParams(textView);

        if (iconLp != null) {
            iconLp.setMargins(0, 0, 0, 0);
            iconView.setLayoutParams(iconLp);
        }
        if (textLp != null) {
            textLp.setMargins(0, 0, 0, 0);
            // MarginLayoutParams keeps the start margin apart from left and right, so `setMargins`
            // alone would not clear it.
            textLp.setMarginStart(0);
            textView.setLayoutParams(textLp);
        }

        if (showIcon && showTitle) {
            // With no shared style the check short-circuits and the vertical branch is used.
            if (sharedItemStyle != null
                    && sharedItemStyle.optInt("imageTitleLayout", LAYOUT_VERTICAL) == LAYOUT_HORIZONTAL) {
                // 横向单行：图标和标题文字左右排列，垂直居中
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
                contentLayout.setGravity(Gravity.CENTER_VERTICAL);

                if (textLp != null) {
                    textLp.setMarginStart(innerMargin);
                    textView.setLayoutParams(textLp);
                }
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else {
                // 纵向堆叠（默认）：上下排列，居中显示
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                contentLayout.setGravity(Gravity.CENTER);

                if (textLp != null) {
                    textLp.topMargin = innerMargin;
                    textView.setLayoutParams(textLp);
                }
                textView.setGravity(Gravity.CENTER);
            }
            // Returning here keeps the single-content branch from overriding the orientation just
            // chosen.
            return;
        }
        // 只有图标或只有标题：纵向居中
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * For example, `titleLineCount` 3 gives 3, while 0, -1 or a missing key give 2.
     */
    private int resolveTitleLineCount() {
        if (sharedItemStyle == null) {
            return DEFAULT_TITLE_LINE_COUNT;
        }
        int lineCount = sharedItemStyle.optInt("titleLineCount", DEFAULT_TITLE_LINE_COUNT);
        return lineCount > 0 ? lineCount : DEFAULT_TITLE_LINE_COUNT;
    }

    /**
     * Zero is rejected here, unlike for `borderRadius`: `space` 0 or -4 gives 12dp padding, while
     * 8 gives 8dp.
     */
    private int resolveItemSpaceDp() {
        if (sharedItemStyle == null) {
            return DEFAULT_ITEM_SPACE_DP;
        }
        int itemSpace = sharedItemStyle.optInt("space", DEFAULT_ITEM_SPACE_DP);
        return itemSpace > 0 ? itemSpace : DEFAULT_ITEM_SPACE_DP;
    }

    /**
     * 0 is kept and gives square corners; -5 or a missing key gives 12.
     */
    private int resolveItemBorderRadiusDp() {
        if (sharedItemStyle == null) {
            return DEFAULT_BORDER_RADIUS_DP;
        }
        int borderRadius = sharedItemStyle.optInt("borderRadius", DEFAULT_BORDER_RADIUS_DP);
        return borderRadius >= 0 ? borderRadius : DEFAULT_BORDER_RADIUS_DP;
    }

    private void bindItemBackground(final SelfServiceViewHolder holder, SelfServiceModuleItem item, final int borderRadius) {
        applyColorPathBackground(holder, item, borderRadius);
        // With no image to load, the tag is cleared, so a still-running request from this holder's
        // previous item finds no matching String tag and is dropped.
        if (!SelfServiceItemBackgroundResolver.shouldLoadImage(item)) {
            holder.itemFace.setTag(null);
            return;
        }

        // bgImage 按 shared style 直接加载远程图
        final String imageUrl = DomainSupportHelper.getAdjustedUrl(item.bgImage);

        // 远程背景图要遵循 borderRadius，所以这里转成圆角 Drawable 再挂到 itemFace 上。
        // 用 itemFace tag 避免复用 holder 时把旧请求回写到新 item。
        holder.itemFace.setTag(imageUrl);
        // The target is not tied to the view, so the tag comparison is what keeps a late result
        // off a holder that has been rebound.
        Glide.with(holder.itemView.getContext())
                .load(imageUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Object tag = holder.itemFace.getTag();
                        // Example: the holder is bound to A with URL `a` and then rebound to B
                        // with URL `b`, so the tag becomes `b`; when A's bitmap arrives, `a` does
                        // not match `b` and it is discarded.
                        if (tag instanceof String && TextUtils.equals(imageUrl, (String) tag)) {
                            holder.itemFace.setBackground(createRoundedBitmapBackground(resource, borderRadius));
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // 加载失败时保留已经绘制好的 color/gradient 背景，只清掉 tag
                        Object tag = holder.itemFace.getTag();
                        if (tag instanceof String && TextUtils.equals(imageUrl, (String) tag)) {
                            // The tag is cleared only if it still belongs to this request, so a
                            // newer request on the same holder keeps its own tag.
                            holder.itemFace.setTag(null);
                        }
                    }
                });
    }

    /**
     * Builds a fresh JSON object on each call, holding the shared style's `shadow` sub-object plus
     * this call's radius; if building it throws, `applyShadow` is called with null instead.
     */
    private void applyItemShadow(ViewGroup itemContainer, int borderRadius) {
        try {
            // shared item style 里的 shadow 透传给 HelpCenterCardShell，
            // 这里只补上当前 item 的圆角，让阴影和背景轮廓保持一致。
            JSONObject shadowStyle = new JSONObject();
            if (sharedItemStyle != null) {
                shadowStyle.put("shadow", sharedItemStyle.optJSONObject("shadow"));
            }
            shadowStyle.put("borderRadius", borderRadius);
            HelpCenterCardShell.applyShadow(itemContainer, shadowStyle);
        } catch (Exception ignore) {
            HelpCenterCardShell.applyShadow(itemContainer, null);
        }
    }

    /**
     * Chooses between the gradient and a single color with the background resolver; either
     * drawable gets the pixel corner radius, so it matches the image drawable applied later.
     */
    private void applyColorPathBackground(SelfServiceViewHolder holder, SelfServiceModuleItem item, int borderRadius) {
        if (SelfServiceItemBackgroundResolver.resolveColorFill(item) == SelfServiceItemBackgroundResolver.ColorFill.GRADIENT) {
            // 复用 HelpCenterCardShell 的渐变解析，得到 itemFace 的方向、颜色和 alpha
            double chatAlpha = item != null && item.bgAlpha >= 0 ? Math.max(0, Math.min(1, item.bgAlpha)) : ConfigDefaults.ThemeConfig.chatAlpha;
            int[] colors = HelpCenterCardShell.resolveGradientColorInts(item.gradient, chatAlpha);
            GradientDrawable gradientDrawable = new GradientDrawable(
                    HelpCenterCardShell.resolveGradientOrientation(item.gradient),
                    colors
            );
            gradientDrawable.setCornerRadius(borderRadius);
            holder.itemFace.setBackground(gradientDrawable);
            return;
        }
        // Non-gradient items get a solid rounded drawable built from the resolved color.
        int bgColor = resolveItemBgColor(item);
        holder.itemFace.setBackground(Styles.getDrawable(bgColor, borderRadius));
    }

    /**
     * An empty `bgColor` takes the theme color, and alpha follows the same clamping as the
     * gradient path. If the color conversion throws, the theme color and alpha are tried next,
     * then a fixed opaque color as a last resort.
     */
    private int resolveItemBgColor(SelfServiceModuleItem item) {
        String bgColor = item != null && !TextUtils.isEmpty(item.bgColor)
                ? item.bgColor : ConfigDefaults.ThemeConfig.chatBackgroundColor;
        double chatAlpha = item != null && item.bgAlpha >= 0 ? Math.max(0, Math.min(1, item.bgAlpha)) : (float) ConfigDefaults.ThemeConfig.chatAlpha;
        try {
            return Styles.getColorWithAlpha(bgColor, chatAlpha);
        } catch (Exception ignore) {
            try {
                // 回退到默认 chatBackgroundColor 与默认 alpha
                return Styles.getColorWithAlpha(ConfigDefaults.ThemeConfig.chatBackgroundColor, ConfigDefaults.ThemeConfig.chatAlpha);
            } catch (Exception ignore2) {
                return Styles.getColorWithAlpha("#F2F3F4", 1.0);
            }
        }
    }

    /**
     * Converts a loaded bitmap into a drawable whose corners use the same pixel radius as the
     * color and gradient backgrounds.
     */
    private RoundedBitmapDrawable createRoundedBitmapBackground(Bitmap bitmap, int borderRadius) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCornerRadius(borderRadius);
        return drawable;
    }

    /**
     * Returns whether an icon is shown, which drives the layout choice in `onBindViewHolder`. A
     * null view or an empty name returns false.
     */
    private boolean bindSelfServiceIcon(ImageView iconView, String iconName) {
        if (iconView == null) {
            return false;
        }
        if (TextUtils.isEmpty(iconName)) {
            // 空字符串当作“没有图标”处理，
            // 这样“只有标题”时才能走居中样式。
            iconView.setVisibility(View.GONE);
            // The drawable is cleared as well as hidden, so a recycled view does not keep a
            // previous item's icon.
            iconView.setImageDrawable(null);
            return false;
        }
        iconView.setVisibility(View.VISIBLE);
        // A case-sensitive prefix check; every other name goes through `loadIcon` with the named
        // placeholder.
        if (iconName.startsWith("garrimex_svg_")) {
            // garrimex_svg_ 是本地 SVG 资源，按标题文字色渲染
            Styles.reRenderImageView(iconView, iconName, entryTextColor, false);
            return true;
        }
        // 其它 icon 名称走统一加载入口，并清掉颜色滤镜，保留图标原本的颜色
        Styles.loadIcon(
                iconView,
                iconName,
                true,
                "garrimex_svg_ic_placeholder",
                false,
                false,
                true
        );
        iconView.clearColorFilter();
        return true;
    }

    /**
     * Returns null when the view is null or its params carry no margins; callers then skip the
     * margin changes.
     */
    private ViewGroup.MarginLayoutParams getMarginLayoutParams(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup.LayoutParams rawParams = view.getLayoutParams();
        if (rawParams instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) rawParams;
        }
        return null;
    }

    /**
     * 自助模块单项 ViewHolder。
     *
     * Adapter 在 onBindViewHolder 中填充内容（背景、图标、title 等）。
     */
    static class SelfServiceViewHolder extends RecyclerView.ViewHolder {

        /**
         * `itemContainer` carries the shadow and the click listener; `itemFace` carries the
         * background and the image-request tag; `contentLayout` receives the padding and
         * orientation.
         */
        final ViewGroup itemContainer;
        final ViewGroup itemFace;
        final LinearLayout contentLayout;
        final ImageView iconView;
        final TextView textView;

        /**
         * Views are looked up once, by resource names resolved at runtime; the casts assume the
         * inflated layout uses these view types.
         */
        SelfServiceViewHolder(View itemView) {
            super(itemView);
            itemContainer = (ViewGroup) itemView.findViewById(ResResolver.getViewId("garrimex_ll_self_service_item"));
            itemFace = (ViewGroup) itemView.findViewById(ResResolver.getViewId("garrimex_fl_self_service_item_face"));
            contentLayout = (LinearLayout) itemView.findViewById(ResResolver.getViewId("garrimex_ll_self_service_content"));
            iconView = (ImageView) itemView.findViewById(ResResolver.getViewId("garrimex_iv_self_service_icon"));
            textView = (TextView) itemView.findViewById(ResResolver.getViewId("garrimex_tv_self_service_title"));
        }
    }
}
