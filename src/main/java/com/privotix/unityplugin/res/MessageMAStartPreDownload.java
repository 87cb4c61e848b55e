/*
 * Starts the native pre-download with a configuration string, passing the shared handle read at
 * run time, not at construction.
 */
package com.privotix.unityplugin.res;

class MessageMAStartPreDownload extends MessageMA {

    private final String mConfig;

    MessageMAStartPreDownload(ResContext resContext, String config) {
        super(resContext, "nativeStartPreDownload");
        mConfig = config;
    }

    @Override
    protected void callNative() {
        ResContext.nativeStartPreDownload(mResContext.mNativePtr, mConfig);
    }
}
