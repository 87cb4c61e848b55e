/*
 * Holds a saved photo's ids; getAttachment joins owner and photo id, so owner 5 and id 7 give
 * photo5_7.
 */
package com.weltara.sdk;

class VKSaveInfo
{
    public int _id;
    public int _albumId;
    public int _ownerId;

    public VKSaveInfo(int id, int albumId, int ownerId)
    {
        _id = id;
        _albumId = albumId;
        _ownerId = ownerId;
    }

    public String getAttachment()
    {
        return "photo" + _ownerId + "_" + _id;
    }
}
