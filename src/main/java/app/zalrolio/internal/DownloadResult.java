/*
 * Outcome of a download: the HTTP status, any error and the elapsed duration.
 */
package app.zalrolio.internal;

public class DownloadResult {
    public int statusCode;
    public Exception error;

    public long durationMs;
}
