/*
 * Drives game performance hints through a shared GameHelper instance for the ISelviLio interface.
 * init creates that instance once under a class lock and decides availability from the helper's
 * own support check and the service bridge. It stores the result in the static
 * GameHelper.supported, registers the caller's callback and adds a ThermalLevelListener to the
 * helper's event registry under event type 1. Most setters forward thread tags or one-key JSON
 * game info to the helper. startScene stops the previous scene, then turns the new scene number
 * into hints or timed CPU or GPU boosts, with currentScene, previousScene and sceneBoostActive
 * carrying state between calls; endGame removes the thermal listener again.
 */
package app.selvilio.thermal;

import app.turbo.callback.SelviLioCallbackList;
import gamehelper.GameHelper;
import gamehelper.HardwareType;
import gamehelper.PerformanceLevel;
import turbo.service.EventRegistry;
import turbo.service.ServiceBridge;
import turbo.service.listener.EventListener;

import android.content.Context;
import android.util.Log;

import com.bytedance.frameworks.gpm.selvilio.SelviLioCallback;
import com.bytedance.frameworks.gpm.selvilio.ISelviLio;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adapts ISelviLio to GameHelper. `available` is decided once in init, and every setter is a
 * no-op while it is false.
 */
public class ThermalSelviLio implements ISelviLio {

    /**
     * This is the static GameHelper.instance once init has run. Before that, available is false,
     * which keeps the other methods from using it.
     */
    public GameHelper thermalManager = null;
    /**
     * Created once and then reused, so registerCallback and endGame add and remove the same
     * instance.
     */
    public ThermalLevelListener thermalListener = null;
    /**
     * Combines the helper's own support and service availability at init time; it is not evaluated
     * again afterwards.
     */
    public boolean available = false;
    /**
     * Holds the scene number after startScene folds 16 into 11, and 17 and 18 into 12.
     */
    public int currentScene = 0;
    /**
     * The scene that is stopped when the next startScene runs, unless it is 11.
     */
    public int previousScene = 0;
    /**
     * True from the hint-5 "true" sent for scene 11 until stopScene(11) clears it.
     */
    public boolean sceneBoostActive = false;

    @Override
    public String getVersion() {
        // An empty version string signals that the helper is not available.
        return available ? "1.03" : "";
    }

    @Override
    public void init(Context context, SelviLioCallback callback) {
        // Double-checked creation of the shared helper; a second adapter or a second init reuses
        // the existing instance.
        if (GameHelper.instance == null) {
            synchronized (GameHelper.class) {
                if (GameHelper.instance == null) {
                    GameHelper.instance = new GameHelper();
                }
            }
        }

        thermalManager = GameHelper.instance;
        // When the helper itself reports no support, the service is not consulted. Either way,
        // each init overwrites the static flag.
        if (!thermalManager.isSupported()) {
            GameHelper.supported = false;
        } else {
            GameHelper.supported = ServiceBridge.isServiceAvailable();
        }
        available = GameHelper.supported;

        if (thermalListener == null) {
            thermalListener = new ThermalLevelListener();
        }
        // The callback is registered even when the helper is unavailable, so it still receives the
        // onSuccess(false) below.
        SelviLioCallbackList.Holder.INSTANCE.register(callback);

        // add listener
        if (thermalManager != null && available) {
            if (thermalManager.isSupported()) {
                EventRegistry registry = thermalManager.hardware;
                boolean success = false;
                // The listener's class must be assignable to the type registered for event 1 in
                // eventTypes; otherwise registration is skipped and logged.
                if (!EventRegistry.eventTypes.get(1).isAssignableFrom(thermalListener.getClass())) {
                    Log.e("GameHelper", "register unknown event[1]!");
                } else {
                    // Nothing is added unless the registry is already marked registered. The first
                    // listener for type 1 calls registerEvents with bit 1 added to the mask (for
                    // example 0 becomes 1), and a false result clears registered and skips the
                    // add.
                    if (registry.registered) {
                        synchronized (registry.lock) {
                            if (registry.listeners.get(1) == null
                                    && (registry.registered = ServiceBridge.registerEvents(registry.eventMask | 1, registry))) {
                                registry.eventMask |= 1;
                                registry.listeners.put(1, new ArrayList<EventListener>());
                            }
                            // The contains check stops the same listener from being added twice
                            // when both init and registerCallback run.
                            if (registry.registered && !registry.listeners.get(1).contains(thermalListener)) {
                                registry.listeners.get(1).add(thermalListener);
                            }
                        }
                    }
                    // Success means only that the registry is still registered, whether or not
                    // this call added the listener.
                    success = registry.registered;
                }
                if (!success) {
                    Log.e("GameHelper", "register thermal changed listener failed!");
                }
            }
        }

        // A null callback gets no onSuccess call, although the registration above has still run.
        if (callback != null) {
            SelviLioCallbackList.Holder.INSTANCE.onSuccess(available);
        }
    }

    @Override
    public boolean isSupported() {
        return available;
    }

    @Override
    public void registerCallback(SelviLioCallback callback) {
        // Repeats the listener registration done in init; because of the contains check, calling
        // this after init adds no duplicate.
        SelviLioCallbackList.Holder.INSTANCE.register(callback);

        if (thermalManager != null && available) {
            if (thermalManager.isSupported()) {
                EventRegistry registry = thermalManager.hardware;
                boolean success;
                if (!EventRegistry.eventTypes.get(1).isAssignableFrom(thermalListener.getClass())) {
                    Log.e("GameHelper", "register unknown event[1]!");
                    success = false;
                } else {
                    if (registry.registered) {
                        synchronized (registry.lock) {
                            if (registry.listeners.get(1) == null
                                    && (registry.registered = ServiceBridge.registerEvents(registry.eventMask | 1, registry))) {
                                registry.eventMask |= 1;
                                registry.listeners.put(1, new ArrayList<EventListener>());
                            }
                            if (registry.registered && !registry.listeners.get(1).contains(thermalListener)) {
                                registry.listeners.get(1).add(thermalListener);
                            }
                        }
                    }
                    success = registry.registered;
                }
                if (!success) {
                    Log.e("GameHelper", "register thermal changed listener failed!");
                }
            }
        }
    }

    @Override
    public void setCoreThreadID(int tid) {
        if (!available) {
            return;
        }
 
        // The tid is not passed on; each of the four tagThread calls names only a hardware type
        // and the high level.
        thermalManager.tagThread(HardwareType.CPU, PerformanceLevel.LEVEL_HIGH);
        thermalManager.tagThread(HardwareType.GPU, PerformanceLevel.LEVEL_HIGH);
        thermalManager.tagThread(HardwareType.MEM, PerformanceLevel.LEVEL_HIGH);
        thermalManager.tagThread(HardwareType.IO, PerformanceLevel.LEVEL_HIGH);
    }

    @Override
    public void setNetworkLatency(int ms_delay) {
        if (!available) {
            return;
        }
 
        // Each game-info setter sends a one-key JSON object; for example, setNetworkLatency(45)
        // sends {"net_delay":45}.
        final JSONObject data = new JSONObject();
        try {
            data.put("net_delay", ms_delay);
            thermalManager.sendGameInfo(data.toString());
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    @Override
    public void setNonCoreThreadId(int tid) {
        if (!available) {
            return;
        }
 
        // Same four tags as setCoreThreadID but at the normal level, and again without the tid.
        thermalManager.tagThread(HardwareType.CPU, PerformanceLevel.LEVEL_NORMAL);
        thermalManager.tagThread(HardwareType.GPU, PerformanceLevel.LEVEL_NORMAL);
        thermalManager.tagThread(HardwareType.MEM, PerformanceLevel.LEVEL_NORMAL);
        thermalManager.tagThread(HardwareType.IO, PerformanceLevel.LEVEL_NORMAL);
    }

    @Override
    public void setNumberOfPlayersOnScreen(int number) {
        if (!available) {
            return;
        }
        final JSONObject data = new JSONObject();
        try {
            data.put("player_num", number);
            thermalManager.sendGameInfo(data.toString());
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    @Override
    public void setResolutionLevel(int level) {
        if (!available) {
            return;
        }
        final JSONObject data = new JSONObject();
        // Levels map as 1 to 0, 2 to 1 and 3 to 2, and any other level falls back to 1; for
        // example, setResolutionLevel(3) sends {"resolution":2}.
        int resolution = 1;
        if (level == 2) {
            resolution = 1;
        } else if (level == 3) {
            resolution = 2;
        } else if (level == 1) {
            resolution = 0;
        }
        try {
            data.put("resolution", resolution);
            thermalManager.sendGameInfo(data.toString());
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    @Override
    public void setQualityLevel(int level) {
        if (!available) {
            return;
        }
 
        final JSONObject data = new JSONObject();
        try {
            // Quality and FPS values are passed through unchanged, unlike resolution.
            data.put("painting_quality", level);
            thermalManager.sendGameInfo(data.toString());
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    @Override
    public void setTargetFPS(int fps) {
        if (!available) {
            return;
        }
 
        final JSONObject data = new JSONObject();
        try {
            data.put("fps_level", fps);
            thermalManager.sendGameInfo(data.toString());
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    @Override
    public void startGame() {
    }

    @Override
    public void getSystemStatus() {
    }

    @Override
    public void startScene(int state) {
        if (!available) {
            return;
        }

        // After this folding, 16 behaves as 11 and both 17 and 18 behave as 12, and previousScene
        // records the folded value.
        if (state == 16) {
            state = 11;
        } else if (state == 17 ||
                state == 18) {
            state = 12;
        }

        previousScene = currentScene;
        currentScene = state;

        // match with playing type sceene
        if (previousScene != 11) {
            // The previous scene is stopped even when it equals the new one, so 13 followed by 13
            // ends the CPU boost and then starts it again. Scene 11 is skipped here and is handled
            // only by the check below.
            stopScene(previousScene);
        }
        
        // Scene 11's hint is kept across 11, 12 and 13 and stopped on any other scene. For
        // example, 11 to 12 keeps hint 5 on, while 12 to 2 stops the GPU boost and then scene 11.
        if (sceneBoostActive && (currentScene != 11 &&
                 currentScene != 13 &&
                 currentScene != 12)) {
            stopScene(11);
        }

        // Hints 3, 4 and 5 go through ServiceBridge only when the helper is supported, whereas CPU
        // and GPU boosts go to the helper unconditionally, each for 20 * 1000 = 20000.
        switch (currentScene) {
            case 2:
            case 4:
            case 6:
                if (thermalManager.isSupported()) {
                    ServiceBridge.sendHint(3, "true");
                }
                break;
            case 3:
                if (thermalManager.isSupported()) {
                    ServiceBridge.sendHint(4, "true");
                }
                break;
            case 5:
            case 13:
                thermalManager.setCpuBoost(true, 20 * 1000);
                break;
            case 11:
                // Because previousScene 11 is never stopped, this flag keeps 11 followed by 11
                // from sending the hint again.
                if (!sceneBoostActive && thermalManager.isSupported()) {
                    ServiceBridge.sendHint(5, "true");
                }
                sceneBoostActive = true;
                break;
            case 12:
            case 14:
                thermalManager.setGpuBoost(true, 20 * 1000);
                break;
        }
    }

    /**
     * Mirrors startScene case by case with "false" hints and zero-duration boosts. A raw value
     * such as 16 matches no case here.
     */
    public final void stopScene(int state) {
        if (!available) {
            return;
        }

        switch (state) {
            case 2:
            case 4:
            case 6:
                if (thermalManager.isSupported()) {
                    ServiceBridge.sendHint(3, "false");
                }
                break;
            case 3:
                if (thermalManager.isSupported()) {
                    ServiceBridge.sendHint(4, "false");
                }
                break;
            case 5:
            case 13:
                thermalManager.setCpuBoost(false, 0);
                break;
            case 11:
                if (thermalManager.isSupported()) {
                    ServiceBridge.sendHint(5, "false");
                }
                // Cleared even when the hint is not sent because the helper is unsupported.
                sceneBoostActive = false;
                break;
            case 12:
            case 14:
                thermalManager.setGpuBoost(false, 0);
                break;
        }
    }

    @Override
    public void updateBespokeStatus(String status) {
    }

    @Override
    public void endGame() {
        if (!available) {
            return;
        }
        // Scenes are not stopped here, so any active hint or boost stays in place; only the
        // thermal listener is removed.
        if (thermalManager.isSupported()) {
            EventRegistry registry = thermalManager.hardware;
            boolean success;
            if (!EventRegistry.eventTypes.get(1).isAssignableFrom(thermalListener.getClass())) {
                Log.e("GameHelper", "unregister unknown event[1]!");
                success = false;
            } else {
                if (registry.registered) {
                    synchronized (registry.lock) {
                        ArrayList<EventListener> list = registry.listeners.get(1);
                        if (list != null && list.contains(thermalListener)) {
                            list.remove(thermalListener);
                            if (list.isEmpty()) {
                                // Once the last type-1 listener is gone, bit 1 is cleared from the
                                // mask and the entry is dropped.
                                registry.eventMask &= ~1;
                                registry.listeners.remove(1);
                                // With no other event types left, unregisterEvents decides
                                // registered; otherwise registerEvents is called again with the
                                // reduced mask.
                                registry.registered = registry.listeners.size() == 0
                                        ? ServiceBridge.unregisterEvents(registry)
                                        : ServiceBridge.registerEvents(registry.eventMask, registry);
                            }
                        }
                    }
                }
                // Success reflects the registry's registered state, whether or not the listener
                // was in the list.
                success = registry.registered;
            }
            if (!success) {
                Log.e("GameHelper", "unregister thermal changed listener failed!");
            }
        }
    }
}
