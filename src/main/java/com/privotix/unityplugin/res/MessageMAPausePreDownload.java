/*
 * Pauses the native pre-download for the handle held in the shared ResContext at run time.
 */
package com.privotix.unityplugin.res;

class MessageMAPausePreDownload extends MessageMA {

    public MessageMAPausePreDownload(ResContext resContext) {
        super(resContext, "nativePausePreDownload");
    }

    @Override
    protected void callNative() {
        ResContext.nativePausePreDownload(mResContext.mNativePtr);
    }
}
