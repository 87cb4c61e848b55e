/*
 * Creates the native downloader from a configuration string and stores the returned handle in the
 * shared ResContext, where later messages read it.
 */
package com.privotix.unityplugin.res;

class MessageMACreateTinyDownloader extends MessageMA {

    protected String mConf;

    MessageMACreateTinyDownloader(ResContext resContext, String conf) {
        super(resContext, "nativeCreateTinyDownloader");
        mConf = conf;
    }

    @Override
    protected void callNative() {
        if (mDebug)
            logD("callNative, create_tiny_downloader ptr:" + mResContext.mNativePtr + " conf:" + mConf);

        mResContext.mNativePtr = mResContext.nativeCreateTinyDownloader(mConf);
    }
}
