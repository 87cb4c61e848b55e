/*
 * Consumer-result callback that maps an alog entry's format code, level and JSON message to
 * strings.
 */
package com.monitor.cloudmessage.callback;

import java.util.List;

import org.json.JSONObject;

public interface AlogDataCallback extends ConsumerResultCallback {

    List<String> handleAlogData(long logFormatCode, long logLevel, JSONObject msg);
}
