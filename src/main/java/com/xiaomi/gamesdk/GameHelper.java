package com.xiaomi.gamesdk;

import android.util.Log;

import sdk.internal.service.util.ServiceUtils;
import sdk.game.api.BoostLevel;
import sdk.game.api.Hardware;
import sdk.game.api.EventManager;
import sdk.game.api.listener.EventListener;
import sdk.game.api.listener.ThermalChangedListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade over ServiceUtils. Every service call is first gated on isSystemSupported().
 */
public class GameHelper {
    public static volatile GameHelper instance;
    public static boolean systemSupported;
    public static boolean gameSupported;
    public EventManager manager;
    /**
     * Lazy singleton guarded by the class lock. The constructor is public, and because its flags
     * are static, another instance resets them for everyone.
     */
    public static GameHelper getInstance() {
        if (instance == null) {
            synchronized (GameHelper.class) {
                if (instance == null) {
                    instance = new GameHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Starting false makes the first isSystemSupported() read the system properties.
     */
    public GameHelper() {
        systemSupported = false;
        gameSupported = ServiceUtils.isGameSupported();
        manager = EventManager.getInstance();
    }

    /**
     * Is the system supported by the game sdk
     * @return true: system is supported
     */
    public final boolean isSystemSupported() {
        // Only a positive result is cached; while unsupported, the properties are read again on
        // every call.
        if (systemSupported) {
            return true;
        }

        final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
        final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
        final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
        // Any one of the three properties being present counts as supported; all three must be
        // absent to refuse.
        if ((ServiceUtils.getSystemProperty(KEY_MIUI_VERSION_CODE, null) == null)
                && (ServiceUtils.getSystemProperty(KEY_MIUI_VERSION_NAME, null) == null)
                && (ServiceUtils.getSystemProperty(KEY_MIUI_INTERNAL_STORAGE, null) == null)) {
            systemSupported = false;
            Log.e("GameHelper", "the system dont support the game sdk");
        } else {
            systemSupported = true;
        }

        return systemSupported;
    }

    /**
     * Is the game supported by the game sdk
     * @return true: the game is supported
     */
    public boolean isSupportedGame() {
        // Recomputed on each call and overwrites the value set in the constructor.
        if (!isSystemSupported()) {
            gameSupported = false;
        } else {
            gameSupported = ServiceUtils.isGameSupported();
        }
        return gameSupported;
    }

    /**
     * Update game information.
     * @param info One json format game information.
     */
    public void updateGameInfo(String info) {
        if (!isSystemSupported()) {
            return;
        }

        // An empty string is refused; a null info throws NullPointerException here.
        if (info.length() == 0) {
            Log.e("GameHelper", "the game info cant be empty");
            return;
        }

        final int UPDATE_GAME_INFO = 0x00000001;
        ServiceUtils.sendCommand(UPDATE_GAME_INFO, info);
    }

    /**
     * Query the current game mode
     *
     * @return the game mode, -1 if the system is not supported
     * or the mode could not be read
     */
    public int getGameMode() {
        if (!isSystemSupported()) {
            return -1;
        }
        int result = -1;
        final int QUERY_GAME_MODE = 1010;
        try {
            // A reply that is not numeric gives -1. A null reply does too, since
            // Integer.parseInt(null) throws NumberFormatException.
            result = Integer.parseInt(ServiceUtils.query(QUERY_GAME_MODE, null));
        } catch (NumberFormatException e) {
            Log.e("GameHelper", "get game mode failed.");
        }
        return result;
    }

    /**
     * Query system information
     *
     * @return the system information, null if the system is not supported
     */
    public String querySystemInfo(int n) {
        if (!isSystemSupported()) {
            return null;
        }
        final int QUERY_SYSTEM_INFO = 1011;
        String result = ServiceUtils.query(QUERY_SYSTEM_INFO, null);
        return result;
    }

    /**
     * Get the joyose version.
     *
     * @return Version in string format, null if the system
     * is not supported.
     */
    public String getJoyoseVersion() {
        if (!isSystemSupported()) {
            return null;
        }

        final int QUERY_JOYOSE_VERSION = 1005;
        return ServiceUtils.query(QUERY_JOYOSE_VERSION, null);
    }

    /**
     * Get sdk version
     *
     * @return Version info string
     */
    public String getSdkVersion() {
        // Hard-coded, and returned even when the system is unsupported.
        return "1.06";
    }

    /**
     * Launch completed check
     */
    public void launchCompleted() {
        if (!isSystemSupported()) {
            return;
        }
        final int LAUNCH_COMPLETED = 6;
        ServiceUtils.sendCommand(LAUNCH_COMPLETED, (String) null);
    }


    /**
     * Game is updating
     *
     * @param isUpdate Is updating
     */
    public void gameUpdating(boolean isUpdate) {
        if (!isSystemSupported()) {
            return;
        }
        final int GAME_UPDATING = 4;
        // The flag travels as the string "true" or "false".
        ServiceUtils.sendCommand(GAME_UPDATING, isUpdate ? "true" : "false");
    }

    /**
     * Game is loading
     *
     * @param isLoading Is Loading
     */
    public void gameLoading(boolean isLoading) {
        if (!isSystemSupported()) {
            return;
        }
        final int GAME_LOADING = 3;
        ServiceUtils.sendCommand(GAME_LOADING, isLoading ? "true" : "false");
    }

    /**
     * Battle mode start/end
     *
     * @param start battle start or end
     */
    public void battleStart(boolean start) {
        if (!isSystemSupported()) {
            return;
        }
        final int BATTLE_START = 5;
        ServiceUtils.sendCommand(BATTLE_START, start ? "true" : "false");
    }

    /**
     * Light scene prompt
     * @param start The light scene begins or ends
     * @param timeout The duration of light scene
     */
    public void lightScene(boolean start, int timeout) {
        if (!isSystemSupported()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The payload looks like {"start":true,"timeout":3000}.
            jsonObject.put("start", start);
            jsonObject.put("timeout", timeout);
            ServiceUtils.sendCommand(20, jsonObject.toString());
        } catch (JSONException e) {
            Log.e("GameHelper", "hint light scene failed");
        }
    }

    /**
     * Heavy scene prompt
     * @param start The heavy scene begins or ends
     * @param timeout The duration of heavy scene
     */
    public void heavyScene(boolean start, int timeout) {
        if (!isSystemSupported()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start", start);
            jsonObject.put("timeout", timeout);
            ServiceUtils.sendCommand(21, jsonObject.toString());
        } catch (JSONException e) {
            Log.e("GameHelper", "hint heavy scene failed");
        }
    }

    /**
     * Stop boost game
     */
    public void stopBoostGame(Hardware hardware) {
        if (!isSystemSupported()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            final int STOP_BOOST_GAME = 19;
            // A null hardware throws NullPointerException before anything is sent.
            jsonObject.put("hardware", hardware.value);
            ServiceUtils.sendCommand(STOP_BOOST_GAME, jsonObject.toString());
        } catch (JSONException e) {
            Log.e("GameHelper", "stop boost game failed");
        }
    }

    /**
     * Tag thread to specify hardware
     * @param tid thread id
     * @param hardware the hardware type
     * @param level boost priority
     */
    public void tagThread(int tid, Hardware hardware, BoostLevel level) {
        if (!isSystemSupported()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            final int TAG_THREAD = 17;
            jsonObject.put("tid", tid);
            jsonObject.put("hardware", hardware.value);
            jsonObject.put("level", level.level);
            ServiceUtils.sendCommand(TAG_THREAD, jsonObject.toString());
        } catch (JSONException e) {
            Log.e("GameHelper", "tag thread failed");
        }
    }
    /**
     * Boost game to specify hardware
     * @param hardware the hardware type
     * @param timeout timeout
     */
    public void boostGame(Hardware hardware, BoostLevel level, int timeout) {
        if (!isSystemSupported()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            final int BOOST_GAME = 18;
            jsonObject.put("hardware", hardware.value);
            jsonObject.put("level", level.level);
            jsonObject.put("timeout", timeout);
            ServiceUtils.sendCommand(BOOST_GAME, jsonObject.toString());
        } catch (JSONException e) {
            Log.e("GameHelper", "boost game failed");
        }
    }

    /**
     * Apply for game hardware resources
     *
     * @param hardware hardware resources
     * @param json     The applied hardware resource
     *                 parameters are json formatted data
     */
    public void applyHardwareResource(Hardware hardware, String json) {
        if (!isSystemSupported()) {
            return;
        }

        // A null json throws NullPointerException; an empty one is refused.
        if (json.length() == 0) {
            Log.e("GameHelper", "the json cant be empty");
            return;
        }

        final int APPLY_MEDIA_CODEC = 11;
        final int APPLY_MEDIA_SURFACEFLINGER = 12;
        final int APPLY_MEDIA_MIDDLEWARE = 13;
        final int APPLY_HAL_APP = 14;
        final int APPLY_KERNEL_APP = 15;
        final int APPLY_ELSE = 16;

        // The command is chosen by the hardware's declaration order
        int command;
        // Ordinals 0 to 5 map to commands 11 to 16, so the command is 11 + ordinal. Reordering the
        // enum changes the mapping, and any other ordinal returns without sending.
        switch (hardware.ordinal()) {
            case 0:
                command = APPLY_MEDIA_CODEC;
                break;
            case 1:
                command = APPLY_MEDIA_SURFACEFLINGER;
                break;
            case 2:
                command = APPLY_MEDIA_MIDDLEWARE;
                break;
            case 3:
                command = APPLY_HAL_APP;
                break;
            case 4:
                command = APPLY_KERNEL_APP;
                break;
            case 5:
                command = APPLY_ELSE;
                break;
            default:
                return;
        }
        ServiceUtils.sendCommand(command, json);
    }

    /**
     * Query the id of the device
     * @return the device id
     */
    public String queryDeviceId() {
        String deviceId = null;
        if (!isSystemSupported()) {
            return null;
        }

        try {
            // Exceptions are swallowed, so a failure returns null just like an unsupported system.
            deviceId = ServiceUtils.query(1002, null);
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * Query mobile network
     */
    public String queryMobileNetwork() {
        String mobileNetwork = null;
        if (!isSystemSupported()) {
            return null;
        }

        try {
            mobileNetwork = ServiceUtils.query(1004, null);
        } catch (Exception e) {
            Log.e("GameHelper", "query mobile network failed", e);
        }
        return mobileNetwork;
    }

    /**
     * Register ThermalChangedListener
     * @param listener The thermal changed listener
     */
    public void registerThermalChangedListener(ThermalChangedListener listener) {
        if (!isSystemSupported()) {
            return;
        }
        boolean registered;
        // The listener must be assignable to the type EventManager lists for event 1.
        if (!EventManager.eventTypes.get(1).isAssignableFrom(listener.getClass())) {
            Log.e("GameHelper", "register unknown event[1]!");
            registered = false;
        } else {
            // When the manager is unavailable nothing is done, and the registration is logged as
            // failed.
            if (manager.available) {
                synchronized (manager.lock) {
                    // The first listener for event 1 registers the widened mask with the service.
                    // The outcome is stored in available, and the mask and list change only on
                    // success; a failure leaves available false, which turns later register and
                    // unregister calls into no-ops.
                    if (manager.listeners.get(1) == null
                            && (manager.available = ServiceUtils.registerEvents(manager.eventMask | 1, manager))) {
                        manager.eventMask |= 1;
                        manager.listeners.put(1, new ArrayList<>());
                    }
                    // The same listener is never added twice.
                    if (manager.available && !manager.listeners.get(1).contains(listener)) {
                        manager.listeners.get(1).add(listener);
                    }
                }
            }
            // The result is only logged; callers cannot see it.
            registered = manager.available;
        }
        if (!registered) {
            Log.e("GameHelper", "register thermal changed listener failed!");
        }
    }
    /**
     * Unregister ThermalChangedListener
     * @param listener The thermal changed listener
     */
    public void unregisterThermalChangedListener(ThermalChangedListener listener) {
        if (!isSystemSupported()) {
            return;
        }
        boolean unregistered;
        if (!EventManager.eventTypes.get(1).isAssignableFrom(listener.getClass())) {
            Log.e("GameHelper", "unregister unknown event[1]!");
            unregistered = false;
        } else {
            if (manager.available) {
                synchronized (manager.lock) {
                    ArrayList<EventListener> list = manager.listeners.get(1);
                    if (list != null && list.contains(listener)) {
                        list.remove(listener);
                        // Removing the last listener clears bit 1. With no events left the manager
                        // unregisters entirely; otherwise it registers again with the remaining
                        // mask, and the result becomes available.
                        if (list.isEmpty()) {
                            manager.eventMask &= ~1;
                            manager.listeners.remove(1);
                            manager.available = manager.listeners.size() == 0
                                    ? ServiceUtils.unregisterEvents(manager)
                                    : ServiceUtils.registerEvents(manager.eventMask, manager);
                        }
                    }
                }
            }
            unregistered = manager.available;
        }
        if (!unregistered) {
            Log.e("GameHelper", "unregister thermal changed listener failed!");
        }
    }

}
