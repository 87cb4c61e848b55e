/*
 * Creates the native downloader from the conf path and stores the returned handle. Messages queued
 * later run after it and use that handle. A zero handle leaves isNativeCreated false, so those
 * messages log and skip.
 */
package com.privotix.unityplugin.res.download;

class MessageMACreateTinyDownloader extends MessageMA {

    protected String mConf;

    MessageMACreateTinyDownloader(ResContextDownload context, String conf) {
        super(context, "nativeCreateTinyDownloader");

        mConf = conf;
    }

    @Override
    protected void callNative() {
        logD("callNative, create_tiny_downloader conf:" + mConf);
        long ptr = mResContext.nativeCreateTinyDownloader(mConf);
        mResContext.setNativePtr(ptr);

        logD("callNative, create_tiny_downloader ptr:" + mResContext.getNativePtr() + " conf:" + mConf);

    }
}
