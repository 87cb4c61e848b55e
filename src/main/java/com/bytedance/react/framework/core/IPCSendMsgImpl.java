/*
 * Receives sendMsgToRN calls over the binder channel through one shared instance. It passes them
 * to BRNWindowManager.sendEventToRN and logs, rather than propagates, any failure.
 */
package com.bytedance.react.framework.core;

import android.util.Log;

public class IPCSendMsgImpl extends IIPCSendMsg.Stub  {
    private static IPCSendMsgImpl _instance = new IPCSendMsgImpl();
    private IPCSendMsgImpl(){
    }
    public static IPCSendMsgImpl getInstance(){
        return _instance;
    }
    @Override
    public void sendMsgToRN(String scene, String action, String message) {
        try {
            // The argument order changes here: sendEventToRN takes action, then message, then
            // scene.
            BRNWindowManager.sendEventToRN(action, message, scene);
        }catch (Throwable e){
            Log.d("gumiho", "ipc send msg impl err: " + e.getMessage());
        }
    }
}
