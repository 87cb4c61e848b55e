/*
 * Holds one cached Typeface loaded from the custom font file at LocalizeUtil file location 16. It
 * also exposes the font's URL and name, which are stored in two ApiEndpoints slots.
 * prepareDataSource always reloads the cache, loadFromDiskIfExists loads only while the cache is
 * empty, and clear drops the cache and blanks both slots.
 */
package net.garrimex.data.localize.config;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import net.garrimex.common.ApiEndpoints;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.utils.GarriMexLog;

/**
 * 自定义字库文件的磁盘状态与 {@link ApiEndpoints#settingSlot10}/{@link ApiEndpoints#settingSlot11}。
 */
public enum FontAssetHelper {

    INSTANCE;

    private Typeface customTypeface;

    private Typeface loadTypefaceFromDisk() {
        String path = LocalizeUtil.getFileLocation(16);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!isSupportedNativeTypefaceFormat(path)) {
            GarriMexLog.e("load custom typeface skipped: unsupported format for native Typeface, path=" + path);
            return null;
        }
        File f = new File(path);
        if (!f.exists() || f.length() <= 0) {
            return null;
        }
        // A failed load returns null and leaves the cache empty, so the next loadFromDiskIfExists
        // tries the disk again.
        try {
            return Typeface.createFromFile(f);
        } catch (Throwable throwable) {
            GarriMexLog.e("load custom typeface failed: " + throwable.getMessage());
            return null;
        }
    }

    /**
     * Lower-cases with Locale.US, then accepts .ttf, .otf, .ttc and .otc, rejects .woff and
     * .woff2, and accepts any other name. For example, "Font.WOFF2" is rejected, while "font.bin"
     * is still handed to Typeface.
     */
    private boolean isSupportedNativeTypefaceFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lowerPath = path.toLowerCase(Locale.US);
        if (lowerPath.endsWith(".ttf") || lowerPath.endsWith(".otf")
                || lowerPath.endsWith(".ttc") || lowerPath.endsWith(".otc")) {
            return true;
        }
        if (lowerPath.endsWith(".woff") || lowerPath.endsWith(".woff2")) {
            return false;
        }
        return true;
    }

    public void prepareDataSource() {
        // Overwrites the cache, even with null when the file is gone or unreadable.
        customTypeface = loadTypefaceFromDisk();
    }

    public void loadFromDiskIfExists() {
        if (customTypeface != null) {
            return;
        }
        customTypeface = loadTypefaceFromDisk();
    }

    /**
     * The file on disk stays, so a later loadFromDiskIfExists can load it again.
     */
    public void clear() {
        customTypeface = null;
        ApiEndpoints.settingSlot10 = "";
        ApiEndpoints.settingSlot11 = "";
    }

    public Typeface getTypeface() {
        return customTypeface;
    }

    public String getFontUrl() {
        return ApiEndpoints.settingSlot10;
    }

    public String getFontName() {
        return ApiEndpoints.settingSlot11;
    }

    /**
     * Checks existence and size like the loader but not the extension, so it can return a file the
     * loader rejects.
     */
    public File getFontFile() {
        String path = LocalizeUtil.getFileLocation(16);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File f = new File(path);
        if (!f.exists() || f.length() <= 0) {
            return null;
        }
        return f;
    }
}
