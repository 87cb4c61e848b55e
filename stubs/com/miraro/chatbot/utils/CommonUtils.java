// Stand-in for the chat bot SDK's helpers (com.miraro.chatbot, not served).
package com.miraro.chatbot.utils;

public class CommonUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
