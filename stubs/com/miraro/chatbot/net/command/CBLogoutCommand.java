// Stand-in for the chat bot SDK's logout command (com.miraro.chatbot, not served).
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.net.AbstractMsgCommand;

import java.util.Map;

public class CBLogoutCommand extends AbstractMsgCommand {
    public CBLogoutCommand(Map<String, Object> params) {
        super("logout", params);
    }
}
