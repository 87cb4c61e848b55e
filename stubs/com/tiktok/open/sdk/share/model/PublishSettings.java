// Stand-in for the TikTok OpenSDK's PublishSettings (see NoOptions).
package com.tiktok.open.sdk.share.model;

public class PublishSettings extends NoOptions {
    public static final Creator<PublishSettings> CREATOR = creator(PublishSettings::new, PublishSettings[]::new);
}
