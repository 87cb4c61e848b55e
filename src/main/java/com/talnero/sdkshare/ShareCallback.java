package com.talnero.sdkshare;

import java.io.File;
import java.util.List;

/**
 * What the game tells the share service; without one (ShareCallbackHolder's fallback) there is
 * nothing to share, no peer matches, imports are allowed and every file is accepted.
 */
public interface ShareCallback {

    /** The folders to share, or null for none. */
    default List<String> onPrepareShareFiles() {
        return null;
    }

    default boolean isMatch(Device device) {
        return false;
    }

    default boolean isForbidImport() {
        return false;
    }

    default boolean acceptFile(File file) {
        return true;
    }
}
