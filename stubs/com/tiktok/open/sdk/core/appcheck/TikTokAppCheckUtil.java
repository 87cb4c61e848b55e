// Stand-in for the TikTok OpenSDK's app check (see com.tiktok.open.sdk.share.ShareApi): is one of
// the TikTok apps installed on this phone.
package com.tiktok.open.sdk.core.appcheck;

import android.content.Context;
import android.content.pm.PackageManager;

public class TikTokAppCheckUtil {
    public static final TikTokAppCheckUtil INSTANCE = new TikTokAppCheckUtil();

    private static final String[] APP_PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};

    public boolean isTikTokAppInstalled(Context context) {
        return installedPackage(context) != null;
    }

    /** The first installed TikTok app's package, or null. */
    public String installedPackage(Context context) {
        for (String pkg : APP_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }
}
