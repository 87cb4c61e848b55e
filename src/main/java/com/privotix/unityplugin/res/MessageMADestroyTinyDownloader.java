/*
 * Destroys the native downloader, then zeroes the shared handle so later messages pass 0, not the
 * released one.
 */
package com.privotix.unityplugin.res;

class MessageMADestroyTinyDownloader extends MessageMA {

    MessageMADestroyTinyDownloader(ResContext resContext) {
        super(resContext, "nativeDestroyTinyDownloader");
    }

    @Override
    protected void callNative() {
        mResContext.nativeDestroyTinyDownloader(mResContext.mNativePtr);
        mResContext.mNativePtr = 0;
    }
}
