package com.bytedance.ttgame.gamelive.player.webview.ipc;

import android.content.Context;

import com.bytedance.ttgame.gamelive.framework.util.ProcessUtils2;

public class PlayerProcessChecker {

    // Whether the current process is the player process.
    public static boolean isPlayerProcess(Context context) {
        String processName = ProcessUtils2.getProcessName(context);
        // Matches any process whose name ends in ":player", whatever the package prefix before it.
        return processName.endsWith(":player");
    }
}
