// Stand-in for the TikTok OpenSDK's share formats (see ShareApi).
package com.tiktok.open.sdk.share;

public enum Format {
    DEFAULT
}
