/*
 * Requests pre-download file information from the native downloader. Nothing is returned to the
 * caller here, and the call is skipped when the handle is 0.
 */
package com.privotix.unityplugin.res.download;

import com.privotix.unityplugin.res.ResContext;

class MessageMAGetPreDownloadFilesInfo extends MessageMA {


    MessageMAGetPreDownloadFilesInfo(ResContextDownload context) {
        super(context, "nativeGetPreDownloadFilesInfo");
    }

    @Override
    protected void callNative() {
        if (!mResContext.isNativeCreated()) {
            logE("nativeGetPreDownloadFilesInfo, native not created");
            return;
        }
        ResContext.nativeGetPreDownloadFilesInfo(mResContext.getNativePtr());
    }
}
