// Stand-in for the maker's analytics SDK (AppLog, not served): the app facts it asks the host for.
package com.ss.android.common;

import android.content.Context;

public interface a_2 {
    Context getContext();
    String getStringAppName();
    String getAppName();
    String getVersion();
    String getChannel();
    String getTweakedChannel();
    int getVersionCode();
    int getUpdateVersionCode();
    int getManifestVersionCode();
    String getManifestVersion();
    String getDeviceId();
    int getAid();
    String getAbClient();
    String getAbGroup();
    String getAbFeature();
    long getAbFlag();
    String getAbVersion();
    String getFeedbackAppKey();
}
