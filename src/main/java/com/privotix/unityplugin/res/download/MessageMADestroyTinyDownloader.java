/*
 * Destroys the native downloader and resets the handle to 0. Messages that run afterwards,
 * including a second destroy, see no downloader and only log.
 */
package com.privotix.unityplugin.res.download;

class MessageMADestroyTinyDownloader extends MessageMA {

    MessageMADestroyTinyDownloader(ResContextDownload context) {
        super(context, "nativeDestroyTinyDownloader");
    }

    @Override
    protected void callNative() {
        if (!mResContext.isNativeCreated()) {
            logE("nativeDestroyTinyDownloader, native not created");
            return;
        }
        mResContext.nativeDestroyTinyDownloader(mResContext.getNativePtr());
        mResContext.setNativePtr(0);

    }
}
