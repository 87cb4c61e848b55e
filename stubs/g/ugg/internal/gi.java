// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): the list of downloaded bundle versions.
package g.ugg.internal;

import com.bytedance.react.framework.core.VersionCheckCallBack;
import com.bytedance.ttgame.rn.utils.JSONUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the downloaded bundles with their versions: {"module": name, "version": bundle.json's
 * version}.
 */
public class gi {
    private static final gi INSTANCE = new gi();

    public static gi a() {
        return INSTANCE;
    }

    public void a(VersionCheckCallBack callBack) {
        List<HashMap<String, String>> list = new ArrayList<>();
        File[] modules = new File(BundlePathHelper.getBasePath(), BundlePathHelper.getBundleDirName()).listFiles();
        if (modules != null) {
            for (File module : modules) {
                File json = new File(module, "bundle.json");
                if (!json.isFile()) {
                    continue;
                }
                try {
                    Object version = JSONUtil.parseJSONstr2Map(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)).get("version");
                    HashMap<String, String> item = new HashMap<>();
                    item.put("module", module.getName());
                    item.put("version", version == null ? "0.0" : version.toString());
                    list.add(item);
                } catch (Exception ignored) {
                }
            }
        }
        if (callBack != null) {
            callBack.onResult(list);
        }
    }
}
