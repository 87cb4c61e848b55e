// Stand-in for the chat bot SDK's logger (com.miraro.chatbot, not served): lines go to the phone's
// log under the tag Elva.
package com.miraro.chatbot.utils;

public class Log {
    private static final Log instance = new Log();

    public static Log o() {
        return instance;
    }

    public void out1(String message) {
        android.util.Log.d("Elva", message);
    }
}
