/*
 * Maps media kinds to stable integer codes, from 1 to 6.
 */
package com.tiktok.open.sdk.share.model

enum class ContentType(val type: Int) {
    Song(1),
    Playlist(2),
    Audiobook(3),
    Podcast(4),
    Artist(5),
    Album(6)
}
