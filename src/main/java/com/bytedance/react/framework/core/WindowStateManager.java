package com.bytedance.react.framework.core;

/**
 * Tells an RN page that its window went to the background or came back: the event
 * "windowStateChange" with the state's name.
 */
public class WindowStateManager {
    public static final String EVENT = "windowStateChange";

    public enum WindowState {
        PAUSE, RESUME
    }

    public static void sendStateToRN(String windowToken, WindowState state) {
        IBRNWindow window = BRNWindowManager.getWindow(windowToken);
        if (window != null) {
            window.sentMessageToRN(EVENT, "{\"state\":\"" + state.name().toLowerCase() + "\"}");
        }
    }
}
