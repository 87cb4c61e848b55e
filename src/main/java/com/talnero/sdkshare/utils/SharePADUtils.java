/*
 * Asks Play Asset Delivery for installed pack locations and, for packs stored as plain files,
 * collects either every file beneath them or their root folder paths. Both methods return null for
 * a null context and skip entries with a null name or location or a non-file storage method.
 * Results go through a LinkedHashSet, which drops duplicates and keeps first-seen order. File
 * listing uses ShareFileUtils, so its temp-suffix and callback filtering applies here too.
 */
package com.talnero.sdkshare.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.model.AssetPackStorageMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharePADUtils {

    public static List<String> getInstalledPADFiles(Context context) {

        if (context == null) {
            return null;
        }
        Set<String> fileSet = new LinkedHashSet<>();

        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(context.getApplicationContext());
        Map<String, AssetPackLocation> assetPackLocationMap = assetPackManager.getPackLocations();
        for(Map.Entry<String, AssetPackLocation> entry : assetPackLocationMap.entrySet()) {
            String packName = entry.getKey();
            AssetPackLocation location = entry.getValue();
            if (location != null && packName != null) {
                if (location.packStorageMethod() == AssetPackStorageMethod.STORAGE_FILES) {
                    String assetsPath = location.assetsPath();

                    if (assetsPath != null) {
                        // When the assets folder lies under the pack root, the listing at the pack
                        // root below repeats these paths, and the set keeps only the first copy.
                        List<String> paths = ShareFileUtils.listAllFilesForDir(new File(assetsPath));
                        fileSet.addAll(paths);
                    }

                    String localPath = location.path();

                    if (localPath != null) {
                        List<String> paths = ShareFileUtils.listAllFilesForDir(new File(localPath));
                        fileSet.addAll(paths);
                    }

                }
            }
        }

        // Copies the set into a list in insertion order; this is empty when no pack is stored as
        // files.
        return new ArrayList<>(fileSet);
    }

    /**
     * Collects each file-stored pack's root from path(), not its assets folder, and skips null or
     * empty roots.
     */
    public static Collection<String> getInstalledPADFolderPath(Context context) {

        if (context == null) {
            return null;
        }
        Set<String> result = new LinkedHashSet<>();

        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(context.getApplicationContext());
        Map<String, AssetPackLocation> assetPackLocationMap = assetPackManager.getPackLocations();
        for(Map.Entry<String, AssetPackLocation> entry : assetPackLocationMap.entrySet()) {
            String packName = entry.getKey();
            AssetPackLocation location = entry.getValue();
            if (location != null && packName != null) {
                if (location.packStorageMethod() == AssetPackStorageMethod.STORAGE_FILES) {
                    String location2 = location.path();
                    if (!TextUtils.isEmpty(location2)) {
                        result.add(location2);
                    }

                }
            }
        }
        // Returns the set itself, so identical roots from different packs appear once.
        return result;
    }
}
