/*
 * Wraps one HTTP request behind IWebRequest and picks the delegate by Android API level:
 * MyOkHttpWebRequest on API 21 (Lollipop) and above, MyHttpURLConnectionWebRequest below that.
 * Every setter and control call goes straight to that delegate. When mDEBUG is true, a second
 * request is built with the other implementation and tagged mDEBUGTAG. It gets the same settings,
 * is started alongside the first, and both report through one wrapper callback that compares their
 * response codes. Callers configure the request with the setters, call begin, and finish with end
 * or cancel.
 */
package com.privotix.unityplugin.network.http;

import android.os.Build;
import android.util.Log;

import com.privotix.common.network.http.MyOkHttpWebRequest;

import java.io.InputStream;
import java.io.OutputStream;

public final class HttpWebRequest implements IWebRequest {
    
    private final static String TAG = "HttpWebRequest";
    
    /**
     * The delegate that does the real work; it is set once in the constructor and is never null
     * afterwards, so the methods call it without a check.
     */
    private IWebRequest mRequest = null;
    
    /**
     * The caller's callback, stored only in debug mode so the wrapper callback can reach it; end
     * clears it.
     */
    private IAsyncCallback mCallback = null;
    
    /**
     * Read in the constructor and in every method; it has to stay fixed after construction,
     * because the debug branches call mRequestDebug, which exists only if this was true when the
     * constructor ran.
     */
    private boolean mDEBUG = false;
    
    /**
     * Tag given to the second request; any response whose tag contains it is kept from the caller.
     */
    private String mDEBUGTAG = "[DEBUG]";
    
    private IWebRequest mRequestDebug = null;
    
    private IAsyncCallback mCallbackDebug = null;
    
    /**
     * The last response the wrapper saw, kept so the next one can be compared against it.
     */
    private IWebResponse mResponseDebug = null;
    
    public HttpWebRequest(String url) {
        // Example: on API 19 the main delegate is MyHttpURLConnectionWebRequest and the debug one
        // is MyOkHttpWebRequest; on API 21 or later the two swap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRequest = new MyOkHttpWebRequest(url);
            if(mDEBUG){
                mRequestDebug = new MyHttpURLConnectionWebRequest(mDEBUGTAG, url);
            }
        }else {
            mRequest = new MyHttpURLConnectionWebRequest(url);
            if(mDEBUG){
                mRequestDebug = new MyOkHttpWebRequest(mDEBUGTAG, url);
            }
        }
    }

    @Override
    public void setLoggable(boolean loggable) {
        mRequest.setLoggable(loggable);
        if(mDEBUG){
            mRequestDebug.setLoggable(loggable);
        }
    }
    
    @Override
    public void setBufferSize(int size) {
        mRequest.setBufferSize(size);
        if(mDEBUG){
            mRequestDebug.setBufferSize(size);
        }
    }

    @Override
    public void setMethod(String method) {
        mRequest.setMethod(method);
        if(mDEBUG){
            mRequestDebug.setMethod(method);
        }
    }
    
    @Override
    public void setUseCaches(boolean useCaches) {
        mRequest.setUseCaches(useCaches);
        if(mDEBUG){
            mRequestDebug.setUseCaches(useCaches);
        }
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        mRequest.setInstanceFollowRedirects(followRedirects);
        if(mDEBUG){
            mRequestDebug.setInstanceFollowRedirects(followRedirects);
        }
    }

    @Override
    public void setContentType(String contentType) {
        mRequest.setContentType(contentType);
        if(mDEBUG){
            mRequestDebug.setContentType(contentType);
        }
    }

    @Override
    public void setContentLengthLong(long contentlength) {
        mRequest.setContentLengthLong(contentlength);
        if(mDEBUG){
            mRequestDebug.setContentLengthLong(contentlength);
        }
    }

    @Override
    public void addHeader(String name, String value) {
        mRequest.addHeader(name, value);
        if(mDEBUG){
            mRequestDebug.addHeader(name, value);
        }
    }

    @Override
    public void setConnectTimeoutMS(int millis) {
        mRequest.setConnectTimeoutMS(millis);
        if(mDEBUG){
            mRequestDebug.setConnectTimeoutMS(millis);
        }
    }

    @Override
    public void setReadTimeoutMS(int millis) {
        mRequest.setReadTimeoutMS(millis);
        if(mDEBUG){
            mRequestDebug.setReadTimeoutMS(millis);
        }
    }

    @Override
    public void setWriteTimeoutMS(int millis) {
        mRequest.setWriteTimeoutMS(millis);
        if(mDEBUG){
            mRequestDebug.setWriteTimeoutMS(millis);
        }
    }

    @Override
    public void begin(IAsyncCallback callback) {
        if(mDEBUG){
            // Saved before the parameter is reassigned below, because the anonymous callback reads
            // mCallback rather than the parameter.
            mCallback = callback;
            // Both requests report here; only the non-debug result is forwarded
            callback = new IAsyncCallback() {
                
                @Override
                public OutputStream getOutputStream(int code) {
                    if (mCallback != null) {
                        return mCallback.getOutputStream(code);
                    }
                    return null;
                }

                @Override
                public InputStream getInputStream() {
                    if (mCallback != null) {
                        return mCallback.getInputStream();
                    }
                    return null;
                }

                @Override
                public void onResult(IWebResponse response) {
                    // The first result to arrive is only stored, and each later one is compared
                    // with the one before it. Example: if one request returns 200 and the other
                    // 404, whichever arrives second logs both responses as an error.
                    if(mResponseDebug == null){
                        mResponseDebug = response;
                    }else{
                        if(response.getCode() != mResponseDebug.getCode()){
                            Log.e(TAG, "HttpWebRequest, begin, onResult, response: \n[tag: "+response.getTag()+", "+
                                                                                    "url: "+response.getUrl()+", "+
                                                                                    "code: "+response.getCode()+", "+
                                                                                    "message: "+response.getMessage()+"]\n"+
                                                          "not equals to last response: \n[tag: "+mResponseDebug.getTag()+", "+
                                                                                    "url: "+mResponseDebug.getUrl()+", "+
                                                                                    "code: "+mResponseDebug.getCode()+", "+
                                                                                    "message: "+mResponseDebug.getMessage()+"]");
                        }
                        mResponseDebug = response;
                    }
                    if(mCallback != null && !response.getTag().contains(mDEBUGTAG)){
                        mCallback.onResult(response);
                    }
                }
            };
            mCallbackDebug = callback;
        }
        
        // Both requests get the same callback object, so in debug mode the caller's callback
        // serves stream requests from either one.
        mRequest.begin(callback);
        if(mDEBUG){
            mRequestDebug.begin(callback);
        }
    }
    
    @Override
    public void end() {
        mRequest.end();
        // Cleared on every end, so a result the wrapper receives afterwards is not forwarded.
        mCallback = null;
        if(mDEBUG){
            mRequestDebug.end();
            mCallbackDebug = null;
            mResponseDebug = null;
        }
    }
    
    @Override
    public void cancel() {
        mRequest.cancel();
        if(mDEBUG){
            mRequestDebug.cancel();
        }
    }
}
