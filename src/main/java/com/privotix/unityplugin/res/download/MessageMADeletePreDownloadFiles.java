/*
 * Asks the native downloader to delete the given file names, passed on unchanged and possibly
 * null. The handle check skips the call when no downloader exists, such as before the create ran
 * or after a destroy.
 */
package com.privotix.unityplugin.res.download;

import com.privotix.unityplugin.res.ResContext;

class MessageMADeletePreDownloadFiles extends MessageMA{

    private String[] mNames;

    MessageMADeletePreDownloadFiles(ResContextDownload context, String[] names) {
        super(context, "nativeDeletePreDownloadFiles");

        mNames = names;
    }

    @Override
    protected void callNative() {
        if (!mResContext.isNativeCreated()) {
            logE("nativeDeletePreDownloadFiles, native not created");
            return;
        }
        ResContext.nativeDeletePreDownloadFiles(mResContext.getNativePtr(), mNames);
    }
}
