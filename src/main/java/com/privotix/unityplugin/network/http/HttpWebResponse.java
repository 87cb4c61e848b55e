/*
 * A concrete IWebResponse that adds nothing and passes tag and URL to the base constructor.
 */
package com.privotix.unityplugin.network.http;

public final class HttpWebResponse extends IWebResponse {
    
    private final static String TAG = "HttpWebResponse";
    
    public HttpWebResponse(String tag, String url) {
        super(tag, url);
    }

}
