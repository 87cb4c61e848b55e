/*
 * Describes a file transfer for React callers. It holds the URL, header and body maps, the target
 * name and path, a list of entry maps and a resumable flag. Its listeners cover start, byte
 * progress and the final result, and unlike DownloadRequest its progress counts are int.
 */
package app.zalrolio.internal;

import com.facebook.react.bridge.ReadableMap;

import java.net.URL;
import java.util.ArrayList;

public class FileDownloadRequest {
    public URL url;
    public ReadableMap headers;
    public ReadableMap body;
    public String fileName;
    public String filePath;
    public ArrayList<ReadableMap> entries;
    public ProgressListener progressListener;
    public StartListener startListener;
    public ResultListener resultListener;
    public boolean resumable;

    public interface ProgressListener {
        void onProgress(int bytesReceived, int bytesTotal);
    }

    public interface StartListener {
        void onStart();
    }

    public interface ResultListener {
        void onResult(FileDownloadResult result);
    }
}
