/*
 * Outcome of a file transfer: the status, saved path, error and a React map body.
 */
package app.zalrolio.internal;

import com.facebook.react.bridge.WritableMap;

public class FileDownloadResult {
    public int statusCode;
    public String filePath;
    public Exception error;
    public WritableMap body;
}
