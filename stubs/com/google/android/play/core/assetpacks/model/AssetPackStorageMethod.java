// Stand-in for Play asset delivery's storage methods: the one called, packs stored as files.
package com.google.android.play.core.assetpacks.model;

public final class AssetPackStorageMethod {
    public static final int STORAGE_FILES = 0;

    private AssetPackStorageMethod() {
    }
}
