/*
 * Holds the server, photo and hash strings given to the constructor, unchanged.
 */
package com.weltara.sdk;

class VKFileUploadInfo{
    public String _server;
    public String _photo;
    public String _hash;

    public VKFileUploadInfo( String server, String photo, String hash ){
        _server = server;
        _photo = photo;
        _hash = hash;
    }
}
