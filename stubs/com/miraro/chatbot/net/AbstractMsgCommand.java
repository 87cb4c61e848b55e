// Stand-in for the chat bot SDK's command (com.miraro.chatbot, not served): a named message with
// its parameters; the server's reply to it is logged.
package com.miraro.chatbot.net;

import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.utils.Log;

import java.util.Map;

public abstract class AbstractMsgCommand {
    private final String commandName;
    private final Map<String, Object> param;

    protected AbstractMsgCommand(String commandName, Map<String, Object> param) {
        this.commandName = commandName;
        this.param = param;
    }

    public String getCommandName() {
        return commandName;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void handleResponse(ResponseData response) {
        Log.o().out1("Elva " + commandName + " reply: " + response);
    }
}
