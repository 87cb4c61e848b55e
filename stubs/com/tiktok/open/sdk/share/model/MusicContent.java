// Stand-in for the TikTok OpenSDK's MusicContent (see NoOptions).
package com.tiktok.open.sdk.share.model;

public class MusicContent extends NoOptions {
    public static final Creator<MusicContent> CREATOR = creator(MusicContent::new, MusicContent[]::new);
}
