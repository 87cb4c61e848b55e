// Stand-in for Play asset delivery's pack location: how a pack is stored and where.
package com.google.android.play.core.assetpacks;

public final class AssetPackLocation {
    private final int storageMethod;
    private final String path;
    private final String assetsPath;

    AssetPackLocation(int storageMethod, String path, String assetsPath) {
        this.storageMethod = storageMethod;
        this.path = path;
        this.assetsPath = assetsPath;
    }

    public int packStorageMethod() {
        return storageMethod;
    }

    public String path() {
        return path;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
