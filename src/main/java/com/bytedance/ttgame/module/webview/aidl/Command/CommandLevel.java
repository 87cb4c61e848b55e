/*
 * Two integer levels for commands: UI is 0 and base is 1.
 */
package com.bytedance.ttgame.module.webview.aidl.Command;

public class CommandLevel {

    public static final int LEVEL_UI = 0;
    public static final int LEVEL_BASE = 1;
}
