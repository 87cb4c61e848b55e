/*
 * Holds the outcome of one HTTP request: a tag, URL, status code, message and headers, filled in
 * through the setters after construction and read back by callers such as HttpWebRequest's debug
 * comparison. Headers are copied both into and out of the object, and entries with a null key or
 * value are dropped, so callers never share the internal map. toString renders all of it on one
 * line for logging.
 */
package com.privotix.unityplugin.network.http;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class IWebResponse {
    
    private String mTag = "";
    
    private String mUrl = "";
    
    /**
     * Stays -1 until setCode is called, so -1 shows that no other code was recorded.
     */
    private int mCode = -1;
    
    private String mMessage = "";
    
    private Map<String, String> mHeaders = new HashMap<String, String>();
    
    public IWebResponse(String tag, String url) {
        // A null tag falls back to the runtime class's simple name; for example, an
        // HttpWebResponse built with a null tag reports "HttpWebResponse".
        mTag = (tag == null)? getClass().getSimpleName(): tag;
        mUrl = url;
    }
    
    public String getTag() {
        return mTag;
    }
    
    public String getUrl() {
        return mUrl;
    }
    
    public void setCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
    
    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setHeaders(Map<String, String> headers) {
        // Cleared first, so each call replaces the old headers, and a null map leaves none at all.
        mHeaders.clear();
        if(headers == null){
             return;
        }
        try {
            Entry<String, String> header;
            String key;
            String valu;
            for (Iterator<Entry<String, String>> iter = headers.entrySet().iterator(); iter.hasNext();) {
                header = iter.next();
                key = header.getKey();
                valu = header.getValue();
                if(key != null && valu != null){
                    mHeaders.put(key, valu);
                }
            }
        } catch (Throwable e) {
            Log.e(mTag, "setHeaders, Throwable: "+ e.toString());
        }
    }

    public Map<String, String> getHeaders() {
        // A fresh map on each call; changing it does not touch the stored headers.
        Map<String, String> headers = new HashMap<String, String>();
        try {
            Entry<String, String> header;
            String key;
            String valu;
            for (Iterator<Entry<String, String>> iter = mHeaders.entrySet().iterator(); iter.hasNext();) {
                header = iter.next();
                key = header.getKey();
                valu = header.getValue();
                if(key != null && valu!= null){
                    headers.put(key, valu);
                }
            }
        } catch (Throwable e) {
            Log.e(mTag, "getHeaders, Throwable: "+ e.toString());
        }
        return headers;
    }
    
    @Override
    public String toString() {
        String str = "[code: "+mCode+", "+
                     "message: "+mMessage;
        if(mHeaders != null && !mHeaders.isEmpty()){
            str += ", headers: ";
            try {
                int offset = 0;
                Entry<String, String> header;
                String key;
                String valu;
                for (Iterator<Entry<String, String>> iter = mHeaders.entrySet().iterator(); iter.hasNext();) {
                    header = iter.next();
                    key = header.getKey();
                    valu = header.getValue();
                    if(key != null && valu != null){
                        // Puts "&" between pairs but not before the first; for example, headers
                        // a=1 and b=2 give "headers: a=1&b=2", in whatever order the HashMap
                        // iterates.
                        if (offset++ > 0) {
                            str += "&";
                        }
                        str += key + "=" + valu;
                    }
                }
            } catch (Throwable e) {
                Log.e(mTag, "toString, headers, Throwable: " + e.toString());
                // On failure the exception text is appended, so a string is still returned.
                str += e.toString();
            }
        }
        str += ", url: "+mUrl+", "+
               "tag: "+mTag+"]";
        return str;
    }
}
