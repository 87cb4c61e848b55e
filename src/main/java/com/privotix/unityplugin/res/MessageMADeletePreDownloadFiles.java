/*
 * Asks native code to delete the named pre-downloaded files, using the handle held in the shared
 * ResContext when the message runs.
 */
package com.privotix.unityplugin.res;

class MessageMADeletePreDownloadFiles extends MessageMA {

    private String[] mNames;

    MessageMADeletePreDownloadFiles(ResContext resContext, String[] names) {
        super(resContext, "nativeDeletePreDownloadFiles");
        mNames = names;
    }

    @Override
    protected void callNative() {
        ResContext.nativeDeletePreDownloadFiles(mResContext.mNativePtr, mNames);
    }
}
