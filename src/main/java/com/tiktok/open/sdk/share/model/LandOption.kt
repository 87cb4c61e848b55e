/*
 * Lists the landing choices a share flow can pick from.
 */
package com.tiktok.open.sdk.share.model

enum class LandOption{
    DEFAULT,
    DIRECT_TTPANEL,
    DIRECT_PLAY_STORE
}
