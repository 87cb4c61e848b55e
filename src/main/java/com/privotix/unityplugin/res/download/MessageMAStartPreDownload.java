/*
 * Starts the native pre-download with the client's config string. The call is skipped with an
 * error log when the handle is 0, for example before the create has run or after a destroy.
 */
package com.privotix.unityplugin.res.download;

import com.privotix.unityplugin.res.ResContext;

class MessageMAStartPreDownload extends MessageMA {

    private final String mConfig;
    MessageMAStartPreDownload(ResContextDownload context, String config) {
        super(context, "nativeStartPreDownload");
        mConfig = config;
    }

    @Override
    protected void callNative() {
        if (!mResContext.isNativeCreated()) {
            logE("nativeStartPreDownload, native not created");
            return;
        }
        ResContext.nativeStartPreDownload(mResContext.getNativePtr(), mConfig);
    }
}
