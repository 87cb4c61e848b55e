/*
 * Locates a module's bundle.json, either in the APK assets under react/<module>/ or in the module
 * directory that RNConfig reports, and reads it as one string. It then turns that string into a
 * BRNBundleInfo with Gson, or into a HashMap with org.json and JSONUtil. Both loaders go through
 * readBundleJson, which checks that the file exists and then calls readFileText. A missing file,
 * an empty module path or a failed read all end as null, because the text is checked with
 * TextUtils.isEmpty before any parsing.
 */
package app.zalrolio.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.bytedance.react.framework.RNConfig;
import com.bytedance.react.framework.core.BRNLoaderManager;
import com.bytedance.react.framework.model.BRNBundleInfo;
import com.bytedance.ttgame.rn.utils.JSONUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从 assets 或文件系统读取模块的 bundle.json
 */
public class BundleInfoLoader {

    /**
     * Returns null when the JSON text is null or empty. Malformed JSON is not caught here, so a
     * Gson parse exception reaches the caller.
     */
    public static BRNBundleInfo loadBundleInfo(Context ctx, String moduleName, boolean assetModule) {
        String jsonStr = readBundleJson(ctx, moduleName, assetModule);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        BRNBundleInfo bundleInfo = new Gson().fromJson(jsonStr, BRNBundleInfo.class);
        return bundleInfo;
    }

    /**
     * For an asset module the path is relative to the assets root: module "home" gives
     * react/home/bundle.json. For a file-system module it is <modulePath>/bundle.json. Returns
     * null when the existence check fails; otherwise it returns whatever readFileText gives, which
     * can still be empty.
     */
    public static String readBundleJson(Context ctx, String moduleName, boolean isAssetModule) {
        String filePath;

        boolean createSuccess = false;
        if (isAssetModule) {
            // 读取 assets 中的 bundle.json
            filePath = "react" + File.separator + moduleName + File.separator + "bundle.json";
            createSuccess = BRNLoaderManager.checkAssetBundleVersionExist(ctx, moduleName);
        } else {
            // 读取文件系统中的 bundle.json
            String modulePath = RNConfig.getModulePath(moduleName);
            if (TextUtils.isEmpty(modulePath)) {
                return null;
            }
            filePath = modulePath + File.separator + "bundle.json";
            createSuccess = new File(filePath).exists();
        }
        if (!createSuccess) {
            return null;
        }
        String jsonStr = readFileText(ctx, filePath, isAssetModule);
        return jsonStr;
    }

    public static HashMap<String, Object> loadBundleMap(Context ctx, String moduleName, int mode) {
        // Only mode 2 reads from the assets; every other mode value reads from the module path on
        // disk.
        final boolean isAssetModule = (mode == 2);
        String jsonStr = readBundleJson(ctx, moduleName, isAssetModule);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the text is not valid JSON. The parse failure is printed and turned into
        // null rather than thrown.
        if (jsonObject == null) {
            return null;
        }
        HashMap<String, Object> result = null;
        try {
            result = JSONUtil.parseJSON2Map(jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Lines are appended without their line terminators, so "{\n\"a\":1\n}" comes back as
     * "{\"a\":1}". The reader uses the platform default charset. An IOException is printed, and
     * the text read up to that point, possibly empty, is returned.
     */
    public static String readFileText(Context ctx, String filePath, boolean isAssetModule) {
        StringBuilder fileContent = new StringBuilder();

        BufferedReader br = null;

        try {
            InputStreamReader inputReader;
            if (isAssetModule) {
                AssetManager am = ctx.getAssets();
                inputReader = new InputStreamReader(am.open(filePath));
            } else {
                File file = new File(filePath);
                FileInputStream fis = new FileInputStream(file);
                inputReader = new InputStreamReader(fis);
            }
            br = new BufferedReader(inputReader);
            String line = "";
            while ((line = br.readLine()) != null) {
                fileContent.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // br stays null when opening the source failed, so only a reader that was actually
            // built is closed. Closing it also closes the underlying stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileContent.toString();
    }

}
