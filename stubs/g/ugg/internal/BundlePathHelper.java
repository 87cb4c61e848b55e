// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): where downloaded bundles live.
package g.ugg.internal;

import com.bytedance.react.framework.core.BRNManager;

import java.io.File;

/**
 * Where downloaded RN bundles live: &lt;files&gt;/gumiho_rn/bundles/&lt;module&gt;/.
 */
public class BundlePathHelper {
    public static String getBundleDirName() {
        return "bundles";
    }

    public static String getBasePath() {
        return new File(BRNManager.newInstance().getAppContext().getFilesDir(), "gumiho_rn").getPath();
    }
}
