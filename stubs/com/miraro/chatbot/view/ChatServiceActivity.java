// Stand-in for the chat bot SDK's chat screen host (com.miraro.chatbot, not served): the chat
// screens are not rebuilt, so none is ever open.
package com.miraro.chatbot.view;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;

public class ChatServiceActivity {
    public static ChatMainActivity getChatActivity() {
        return null;
    }

    public static ChatMainFragment getChatFragment() {
        return null;
    }
}
