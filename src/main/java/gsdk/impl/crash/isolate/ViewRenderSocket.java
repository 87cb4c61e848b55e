package gsdk.impl.crash.isolate;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's name and version facts from the package manager, for analytics and the monitors. A
 * failed lookup gives "" or 0.
 */
public class ViewRenderSocket {
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The update version is the version name's digits, e.g. "1.8.20" gives 1820. */
    public static int getUpdateVersionCode(Context context) {
        try {
            return Integer.parseInt(getVersion(context).replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return getVersionCode(context);
        }
    }

    public static String getManifestVersion(Context context) {
        return getVersion(context);
    }

    public static String getAppName(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable t) {
            return "";
        }
    }
}
