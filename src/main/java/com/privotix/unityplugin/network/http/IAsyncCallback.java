/*
 * Lets a running request get streams from the caller and hand back its IWebResponse.
 */
package com.privotix.unityplugin.network.http;

import java.io.InputStream;
import java.io.OutputStream;

public interface IAsyncCallback {
    
    public OutputStream getOutputStream(int code);

    public InputStream getInputStream();
    
    public void onResult(IWebResponse response);
}
