package net.garrimex.data.localize.config;

import org.json.JSONObject;

/**
 * 问答列表与 section 列表共用的 {@code item} 节点默认尺寸（圆角、间距）。
 */
public final class HelpCenterItemStyleDefaults {

    /** 默认圆角（dp），作用于 {@code item.borderRadius} */
    public static final int DEFAULT_ITEM_BORDER_RADIUS_DP = 12;

    /** 默认 {@code item.space}（dp），列表单项间距 */
    public static final int DEFAULT_ITEM_SPACE_DP = 12;

    private HelpCenterItemStyleDefaults() {
    }

    /**
     * item 节点 {@code borderRadius}：字段不存在或为负时用默认 {@link #DEFAULT_ITEM_BORDER_RADIUS_DP}；
     * {@code item} 不可用时返回默认值。
     */
    public static int resolveItemBorderRadiusDp(JSONObject itemOrNull) {
        // A borderRadius of 0 is kept. A negative value such as -4 gives 12. A key that is present
        // but non-numeric also gives 12.
        if (itemOrNull == null) {
            return DEFAULT_ITEM_BORDER_RADIUS_DP;
        }
        if (!itemOrNull.has("borderRadius")) {
            return DEFAULT_ITEM_BORDER_RADIUS_DP;
        }
        int r = itemOrNull.optInt("borderRadius", DEFAULT_ITEM_BORDER_RADIUS_DP);
        return r >= 0 ? r : DEFAULT_ITEM_BORDER_RADIUS_DP;
    }

    /**
     * item 节点 {@code space}（dp）：缺省或 &lt;=0 时用默认 {@link #DEFAULT_ITEM_SPACE_DP}；
     * {@code item} 不可用时返回默认值。
     */
    public static int resolveItemSpaceDp(JSONObject itemOrNull) {
        // Unlike borderRadius, 0 is not kept here. Both 0 and -3 give 12, while 8 stays 8.
        if (itemOrNull == null) {
            return DEFAULT_ITEM_SPACE_DP;
        }
        int space = itemOrNull.optInt("space", -1);
        return space > 0 ? space : DEFAULT_ITEM_SPACE_DP;
    }
}
