// Stand-in for the TikTok OpenSDK (not served by any registry; the TikTok app is an outside host).
// share() hands the request to the installed TikTok app as an intent carrying the media URIs and
// options; the app answers by starting the caller's entry activity with the result extras, which
// getShareResponseFromIntent reads back.
package com.tiktok.open.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil;

public class ShareApi {
    public static final String ACTION_SHARE = "com.tiktok.open.sdk.action.SHARE";
    public static final String KEY_STATE = "tiktok.share.state";
    public static final String KEY_ERROR_CODE = "tiktok.share.error_code";
    public static final String KEY_SUB_ERROR_CODE = "tiktok.share.sub_error_code";
    public static final String KEY_ERROR_MSG = "tiktok.share.error_msg";

    private final Activity activity;
    private final String region;
    private final String advertisingId;

    public ShareApi(Activity activity, String region, String advertisingId) {
        this.activity = activity;
        this.region = region;
        this.advertisingId = advertisingId;
    }

    /** Returns false when no TikTok app is installed to take the request. */
    public boolean share(ShareRequest request) {
        String pkg = TikTokAppCheckUtil.INSTANCE.installedPackage(activity);
        if (pkg == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(pkg);
        Bundle extras = request.toBundle();
        extras.putString("tiktok.share.region", region);
        extras.putString("tiktok.share.advertising_id", advertisingId);
        intent.putExtras(extras);
        activity.startActivity(intent);
        return true;
    }

    /** The TikTok app's answer, or null when the intent carries none. */
    public ShareResponse getShareResponseFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(KEY_ERROR_CODE)) {
            return null;
        }
        return new ShareResponse(extras.getString(KEY_STATE), extras.getInt(KEY_ERROR_CODE),
                extras.getInt(KEY_SUB_ERROR_CODE), extras.getString(KEY_ERROR_MSG));
    }
}
