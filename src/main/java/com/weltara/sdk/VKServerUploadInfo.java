/*
 * Holds an upload URL with an album id and a user id, stored as given.
 */
package com.weltara.sdk;

class VKServerUploadInfo
{
    public String _uploadUrl;
    public int _albumId;
    public int _userId;

    public VKServerUploadInfo( String uploadUrl, int album, int user )
    {
        _uploadUrl = uploadUrl;
        _albumId = album;
        _userId = user;
    }
}
