// Stand-in for Play asset delivery's entry (com.google.android.play:asset-delivery is not served):
// the Play Store installs asset packs as folders; this phone has those under the app's
// files/assetpacks/<pack name>, each stored as files, with its assets in an assets/ subfolder.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.assetpacks.model.AssetPackStorageMethod;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class AssetPackManagerFactory {
    private AssetPackManagerFactory() {
    }

    public static AssetPackManager getInstance(Context context) {
        File root = new File(context.getFilesDir(), "assetpacks");
        return () -> {
            Map<String, AssetPackLocation> packs = new HashMap<>();
            File[] folders = root.listFiles(File::isDirectory);
            for (File folder : folders == null ? new File[0] : folders) {
                packs.put(folder.getName(), new AssetPackLocation(AssetPackStorageMethod.STORAGE_FILES,
                        folder.getPath(), new File(folder, "assets").getPath()));
            }
            return packs;
        };
    }
}
