/*
 * Contract for an HTTP request: the setters set the method, headers, content type and length,
 * caching, redirects, buffer size, logging and timeouts in milliseconds; begin starts the request
 * and reports through an IAsyncCallback, and end and cancel finish or stop it.
 */
package com.privotix.unityplugin.network.http;

public interface IWebRequest {
    
    public void setLoggable(boolean loggable);
    
    public void setBufferSize(int bufferSize);

    public void setMethod(String method);

    public void setUseCaches(boolean useCaches);

    public void setInstanceFollowRedirects(boolean followRedirects);

    public void setContentType(String contentType);

    public void setContentLengthLong(long contentlength);

    public void addHeader(String name, String value);

    public void setConnectTimeoutMS(int millis);

    public void setReadTimeoutMS(int millis);

    public void setWriteTimeoutMS(int millis);
    
    public void begin(final IAsyncCallback callback);

    public void end();

    public void cancel();
}
