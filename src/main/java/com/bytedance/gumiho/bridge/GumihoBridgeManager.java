/*
 * Process-wide singleton that connects Unity to the gbridge framework. initBridge opens the
 * "tunnel_unity" tunnel backed by a UnityEngineCall, then registers GumihoModule and RUModule
 * under that same tunnel name.
 */
package com.bytedance.gumiho.bridge;

import com.bytedance.ttgame.framework.gbridge.GBridgeManager;

public class GumihoBridgeManager {
    private static GumihoBridgeManager sInstance;

    private GumihoBridgeManager(){

    }

    /**
     * Lazily created under a class lock and checked again inside the lock, so racing first callers
     * build only one instance.
     */
    public static GumihoBridgeManager getInstance(){
        if (sInstance == null){
            synchronized (GumihoBridgeManager.class){
                if (sInstance == null){
                    sInstance = new GumihoBridgeManager();
                }
            }
        }
        return sInstance;
    }

    public void initBridge(){
        initTunnel();
        registerModule();
    }


    private void initTunnel(){
        // This tunnel name must stay equal to the one given to the modules below, because
        // GumihoModule reports it from getBridgeTunnel and sends its events on it.
        GBridgeManager.initTunnel("tunnel_unity", new UnityEngineCall());
    }

    private void registerModule(){
        GBridgeManager.registerModule(new GumihoModule("tunnel_unity"));
        GBridgeManager.registerModule(new RUModule("tunnel_unity"));
    }
}
