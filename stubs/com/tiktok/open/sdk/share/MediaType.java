// Stand-in for the TikTok OpenSDK's media kinds (see ShareApi).
package com.tiktok.open.sdk.share;

public enum MediaType {
    IMAGE,
    VIDEO
}
