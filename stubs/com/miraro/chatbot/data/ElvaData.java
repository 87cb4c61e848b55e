// Stand-in for the chat bot SDK's user data (com.miraro.chatbot, not served): the user's language
// is the phone's.
package com.miraro.chatbot.data;

import java.util.Locale;

public class ElvaData {
    private static final ElvaData instance = new ElvaData();

    public static ElvaData getInstance() {
        return instance;
    }

    public String getUserLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
