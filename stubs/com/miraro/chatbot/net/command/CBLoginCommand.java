// Stand-in for the chat bot SDK's login command (com.miraro.chatbot, not served).
package com.miraro.chatbot.net.command;

import com.miraro.chatbot.net.AbstractMsgCommand;

import java.util.Map;

public class CBLoginCommand extends AbstractMsgCommand {
    public CBLoginCommand(Map<String, Object> params) {
        super("login", params);
    }
}
