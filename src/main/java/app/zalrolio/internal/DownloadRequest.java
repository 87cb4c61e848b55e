/*
 * Public-field holder describing one download. It holds the target URL and file, a React options
 * map, connect and read timeouts, a retry count and a progress ratio. It also carries three
 * callbacks: long byte progress, HTTP status with elapsed time and headers, and the final
 * DownloadResult.
 */
package app.zalrolio.internal;

import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.net.URL;
import java.util.Map;

public class DownloadRequest {
    public URL url;
    public ReadableMap options;
    public File file;
    public int connectTimeout;
    public int readTimeout;
    public int retryCount;
    public float progressRatio;

    public ProgressListener progressListener;
    public StatusListener statusListener;
    public ResultListener resultListener;

    public interface ProgressListener {
        void onProgress(long bytesReceived, long bytesTotal);
    }

    public interface StatusListener {
        void onStatus(int statusCode, long tempDuration, Map<String, String> headers);
    }

    public interface ResultListener {
        void onResult(DownloadResult result);
    }
}
