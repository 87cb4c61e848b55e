// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): traces of business-bundle loads and degrades, as stage logs.
package g.ugg.internal;

import com.bytedance.react.framework.core.RNLogUtil;

/**
 * Traces a page's business bundle load and its degrades (to H5 or the error page).
 */
public class BRNBundleTracer {
    public static void traceBusinessLoaded() {
        RNLogUtil.reportLog("rn_business_bundle", "loaded", "");
    }

    public static void traceDegrade(int code, String msg) {
        RNLogUtil.reportLog("rn_degrade", String.valueOf(code), msg);
    }
}
