/*
 * Alog data callback that can also supply backup log lines.
 */
package com.monitor.cloudmessage.callback;

import java.util.List;

public interface AlogBackupCallback extends AlogDataCallback {
    List<String> getBackupAlogData();
}
