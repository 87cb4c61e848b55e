/*
 * Public entry points over ShareItShare for loading share settings and marking this install as the
 * resource recipient.
 */
package com.weltara.sdk.shareit.share;

import android.app.Activity;
import android.content.Context;

public class ShareItShareHelp {

    public static final int V = 2;

    /**
     * Process-wide guard that makes repeated setAsRecipient calls write the preference only once
     * until IsRecipient resets it.
     */
    private static volatile boolean markRecipient;

    public static void LoadConfig(Context context, String config) {
        ShareItShare.loadConfig(context, config);
    }

    /**
     * 标记为资源接收方，内部做了重复标记的处理<br>
     * 标记会在调用{@link #IsRecipient(Activity)}后被重置
     */
    public static void setAsRecipient(Context context) {
        if (markRecipient) {
            return;
        }
        markRecipient = true;
        ShareItShare.setASRecipient(context, true);
    }

    /**
     * Reads and then clears the stored flag, so it reports true at most once per mark.
     */
    public static boolean IsRecipient(Activity activity) {
        boolean isRecipient = ShareItShare.isRecipient(activity);
        ShareItShare.setASRecipient(activity, false);
        markRecipient = false;
        return isRecipient;
    }
}
