/*
 * Process-wide static holder for market activity identifiers, host addresses, the invitation code
 * and the clipboard regex rule used by InvitationCodeHandler. The rule lives both in a static
 * field and in BRNManager storage under REGEXP_KEY. As a result, getRegexpRule can still return a
 * stored rule while the static field is empty.
 */
package com.bytedance.ttgame.rn.market;

import android.text.TextUtils;

import com.bytedance.react.framework.core.BRNManager;

public class MarketConfig {
    public static String PAGE_ID;
    public static String ACTIVITY_ID;
    public static String HOST_SERVER_ID;
    public static String HOST_ROLE_ID;
    public static String HOST_GSDK_OPEN_ID;

    public static final String PASS_CN_HOST = "https://pass-cn.example/";
    public static final String PASS_I18N_HOST = "https://pass-i18n.example/";

    /**
     * Stays null until setInvitationCode runs; InvitationCodeHandler sets it after a clipboard
     * match.
     */
    private static String INVITATION_CODE;
    private static String REGEXP_RULE;
    private static final String REGEXP_KEY = "regexp_key";

    public static String getInvitationCode() {
        return INVITATION_CODE;
    }

    public static void setInvitationCode(String invitationCode) {
        INVITATION_CODE = invitationCode;
    }


    /**
     * Checks only the in-memory rule, so it can report empty while getRegexpRule still returns a
     * stored rule.
     */
    public static boolean isRegexpEmpty(){
        return TextUtils.isEmpty(REGEXP_RULE);
    }

    public static String getRegexpRule() {
        if (!TextUtils.isEmpty(REGEXP_RULE)) {
            return REGEXP_RULE;
        } else {
            return BRNManager.newInstance().getRegexpRule(REGEXP_KEY);
        }
    }

    public static void setRegexpRule(String regexp) {
        REGEXP_RULE = regexp;
        BRNManager.newInstance().setRegexpRule(REGEXP_KEY, regexp);
    }
}
