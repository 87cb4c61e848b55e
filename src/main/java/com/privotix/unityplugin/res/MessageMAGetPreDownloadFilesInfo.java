/*
 * Requests pre-download file information from native code for the handle current when the message
 * runs.
 */
package com.privotix.unityplugin.res;

class MessageMAGetPreDownloadFilesInfo extends MessageMA {

    MessageMAGetPreDownloadFilesInfo(ResContext resContext) {
        super(resContext, "nativeGetPreDownloadFilesInfo");
    }

    @Override
    protected void callNative() {
        ResContext.nativeGetPreDownloadFilesInfo(mResContext.mNativePtr);
    }
}
