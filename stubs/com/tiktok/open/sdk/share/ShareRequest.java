// Stand-in for the TikTok OpenSDK's share request (see ShareApi): the fields the app needs.
package com.tiktok.open.sdk.share;

import android.os.Bundle;

import com.tiktok.open.sdk.share.model.BetaFeatures;
import com.tiktok.open.sdk.share.model.MediaContent;

import java.util.ArrayList;

public class ShareRequest {
    private final String clientKey;
    private final MediaContent mediaContent;
    private final Format format;
    private final String packageName;
    private final String resultActivityFullPath;
    private final String state;
    private final BetaFeatures betaFeatures;
    private final Bundle extras;

    public ShareRequest(String clientKey, MediaContent mediaContent, Format format, String packageName,
                        String resultActivityFullPath, String state, BetaFeatures betaFeatures, Bundle extras) {
        this.clientKey = clientKey;
        this.mediaContent = mediaContent;
        this.format = format;
        this.packageName = packageName;
        this.resultActivityFullPath = resultActivityFullPath;
        this.state = state;
        this.betaFeatures = betaFeatures;
        this.extras = extras;
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (extras != null) {
            bundle.putAll(extras);
        }
        if (betaFeatures != null) {
            bundle.putAll(betaFeatures.toBundle());
        }
        bundle.putString("tiktok.share.client_key", clientKey);
        bundle.putString("tiktok.share.media_type", mediaContent.getMediaType().name());
        bundle.putStringArrayList("tiktok.share.media_paths", new ArrayList<>(mediaContent.getMediaPaths()));
        bundle.putString("tiktok.share.format", format.name());
        bundle.putString("tiktok.share.caller_package", packageName);
        bundle.putString("tiktok.share.caller_local_entry", resultActivityFullPath);
        bundle.putString(ShareApi.KEY_STATE, state);
        return bundle;
    }
}
