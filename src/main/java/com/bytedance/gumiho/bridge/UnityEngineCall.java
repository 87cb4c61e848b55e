package com.bytedance.gumiho.bridge;

import com.bytedance.ttgame.framework.gbridge.GBridgeManager;
import com.unity3d.player.UnityPlayer;

/**
 * The Unity end of the "tunnel_unity" bridge: each answer or event goes to the C# object
 * "GumihoBridge", method "HandleMsgFromNative".
 */
public class UnityEngineCall implements GBridgeManager.EngineCall {
    public static final String GAME_OBJECT = "GumihoBridge";
    public static final String METHOD = "HandleMsgFromNative";

    @Override
    public void callEngine(String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, message);
    }
}
