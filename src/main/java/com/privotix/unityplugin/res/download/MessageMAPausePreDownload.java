/*
 * Pauses the native pre-download. The call is skipped with an error log when the handle is 0, for
 * example before the create message has run.
 */
package com.privotix.unityplugin.res.download;

import com.privotix.unityplugin.res.ResContext;

class MessageMAPausePreDownload extends MessageMA {

    public MessageMAPausePreDownload(ResContextDownload context) {
        super(context, "nativePausePreDownload");
    }


    @Override
    protected void callNative() {
        if (!mResContext.isNativeCreated()) {
            logE("nativePausePreDownload, native not created");
            return;
        }
        ResContext.nativePausePreDownload(mResContext.getNativePtr());
    }
}
