// Stand-in for the maker's analytics SDK (AppLog, not served): its endpoint set, kept as given.
package com.ss.android.common.applog;

public class UrlConfig {
    public final String[] sendUris;
    public final String[] realUris;
    public final String[] registerUris;
    public final String[] alertUris;
    public final String settingsUri;
    public final String[] successSendUris;
    public final String configUri;
    public final String profileUri;

    public UrlConfig(String[] sendUris, String[] realUris, String[] registerUris, String[] alertUris,
                     String settingsUri, String[] successSendUris, String configUri, String profileUri) {
        this.sendUris = sendUris;
        this.realUris = realUris;
        this.registerUris = registerUris;
        this.alertUris = alertUris;
        this.settingsUri = settingsUri;
        this.successSendUris = successSendUris;
        this.configUri = configUri;
        this.profileUri = profileUri;
    }
}
