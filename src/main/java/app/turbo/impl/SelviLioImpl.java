/*
 * Implements ISelviLio by forwarding game events to a shared GameSession and a SchedulingClient.
 * init must run first. It creates or reuses the session, adds the callback to the shared callback
 * list, registers with the scheduling client and reports support through onSuccess. Until init
 * sets supported, the thread, scene and parameter calls return early, while endGame does not check
 * it. Latency and player count go out through sendParams, and quality, resolution and fps through
 * updateParams, each as a one-entry Bundle.
 */
package app.turbo.impl;

import app.gameservice.GameSession;
import app.gameservice.TraceLogger;
import app.gameservice.TurboService;
import app.scheduling.SchedulingClient;
import app.scheduling.SchedulingState;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.rms.iaware.IAwareSdkCore;
import android.util.Log;

import app.turbo.callback.SelviLioCallbackList.Holder;

import com.bytedance.frameworks.gpm.selvilio.SelviLio;
import com.bytedance.frameworks.gpm.selvilio.SelviLioCallback;
import com.bytedance.frameworks.gpm.selvilio.ISelviLio;

/**
 * Maps ISelviLio calls onto the session service and the scheduling client. Most calls do nothing
 * until init has set supported.
 */
public class SelviLioImpl implements ISelviLio {


    /**
     * Null until init runs, so endGame then skips the session step.
     */
    public TurboService turboService = null;
    public SchedulingClient schedulingClient = null;
    /**
     * True only when the version check passes and scheduling registration returns 0.
     */
    public boolean supported = false;

    @Override
    public void endGame() {
        if (turboService != null) {
            GameSession session = (GameSession) turboService;
            // The registered flag makes a repeated endGame skip the unregister log. Clearing it
            // marks the session as ended.
            if (session.registered) {
                session.registered = false;
                TraceLogger logger = session.logger;
                if (logger != null) {
                    logger.log("unregisterGame:" + session.gameName);
                }
            }
        }
        if (schedulingClient != null) {
            // A registerId of -1 means not registered, so only an error is logged.
            if (schedulingClient.registerId == -1) {
                Log.e("Scheduling", "need register first!");
            } else {
                if (schedulingClient.state == null) {
                    schedulingClient.state = new SchedulingState();
                }
                // Resetting registerId first makes a second endGame take the "need register first"
                // branch instead of sending the event again.
                schedulingClient.registerId = -1;
                SchedulingState state = schedulingClient.state;
                // event 12 unregisters the app from the scheduling service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Both parcels go out empty, since this event carries no arguments.
                IAwareSdkCore.handleEvent(12, data, reply);
                state.appId = -1;
                data.recycle();
                reply.recycle();
                Log.d("SchedulingAdapter", "unregisterApp!");
            }
        }
    }

    @Override
    public String getVersion() {
        return "0.00";
    }

    @Override
    public void init(Context context, SelviLioCallback selviLioCallback) {
        GameSession session;
        // A lazy singleton built under the lock, so concurrent init calls share one session.
        synchronized (GameSession.LOCK) {
            if (GameSession.instance == null) {
                GameSession.instance = new GameSession();
            }
            session = GameSession.instance;
        }
        turboService = session;
        schedulingClient = new SchedulingClient();
        // The callback is registered before scheduling registration so that it receives the
        // onSuccess call below. Passing it again to registerCallback would add a duplicate.
        Holder.INSTANCE.register(selviLioCallback);

        SchedulingClient.SchedulingCallback schedulingCallback = new SchedulingClient.SchedulingCallback() {

        };

        try {
            int result = schedulingClient.register(schedulingCallback);

            // Both the SDK version check and a zero registration result are required.
            supported = (turboService.checkVersion(SelviLio.SelviLioVersion, "0.0.0") && result == 0);
            Holder.INSTANCE.onSuccess(supported);
        } catch (Exception e) {
            e.printStackTrace();
            Holder.INSTANCE.onSuccess(false);
        }
    }

    @Override
    public void setNonCoreThreadId(int coreId) {
        if (!supported) {
            return;
        }
        // Non-core and core threads differ only in the two constant arguments. A non-zero result
        // is only logged, never retried.
        int result = schedulingClient.setThreadPriority(coreId, 12, 1);
        if (result != 0) {
            Log.d("selvilio",
                    "honor scheduling kit non core thread setting failed, res code: " + result);
        }
    }

    @Override
    public void setCoreThreadID(int coreId) {
        if (!supported) {
            return;
        }
        int result = schedulingClient.setThreadPriority(coreId, 1, 5);
        if (result != 0) {
            Log.d("selvilio",
                    "honor scheduling kit core thread setting failed, res code: " + result);
        }
    }

    @Override
    public void getSystemStatus() {

    }

    @Override
    public void updateBespokeStatus(String gameBespokeJson) {

    }

    @Override
    public void startGame() {
        if (!supported) {
            return;
        }
        // Starts the session with every argument set to 0, unlike startScene.
        turboService.start(0, 0, 0);
    }

    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    public void registerCallback(SelviLioCallback selviLioCallback) {
        Holder.INSTANCE.register(selviLioCallback);
    }

    @Override
    public void setNetworkLatency(int latency) {
        if (!supported) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("latency", latency);
        turboService.sendParams(bundle);
    }

    @Override
    public void setNumberOfPlayersOnScreen(int num) {
        if (!supported) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("playerCount", num);
        turboService.sendParams(bundle);
    }

    @Override
    public void setQualityLevel(int qualityLevel) {
        if (!supported) {
            return;
        }
        // Maps 1→1, 2→3 and 3→5, and every other input, including 0, sends level 0.
        int level = 0;
        switch (qualityLevel) {
            case 1: {
                level = 1;
                break;
            }
            case 2: {
                level = 3;
                break;
            }
            case 3: {
                level = 5;
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("picQuality", level);
        turboService.updateParams(bundle);
    }

    @Override
    public void setResolutionLevel(int resolutionLevel) {
        if (!supported) {
            return;
        }

        // Same mapping as setQualityLevel, but sent under the "resolution" key.
        int level = 0;
        switch (resolutionLevel) {
            case 1: {
                level = 1;
                break;
            }
            case 2: {
                level = 3;
                break;
            }
            case 3: {
                level = 5;
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("resolution", level);
        turboService.updateParams(bundle);
    }

    @Override
    public void setTargetFPS(int targetFPS) {
        if (!supported) {
            return;
        }
        // round up to the nearest supported level, capped at the highest one
        int level = FpsLevels.LEVELS[0];
        // The threshold is the second-to-last level, 120, so the loop always finds a match. For
        // example, 50 rounds to 60, 120 stays 120, and 10 or a negative value gives 24. Anything
        // above 120, such as 130, falls to the else branch and becomes 144.
        if (targetFPS <= FpsLevels.LEVELS[FpsLevels.LEVELS.length - 2]) {
            for (int i = 0; i < FpsLevels.LEVELS.length - 1; i++) {
                int value = FpsLevels.LEVELS[i];
                if (targetFPS <= value) {
                    level = value;
                    break;
                }
            }
        } else {
            level = FpsLevels.LEVELS[FpsLevels.LEVELS.length - 1];
        }
        Bundle bundle = new Bundle();
        bundle.putInt("fps", level);
        turboService.updateParams(bundle);
    }

    @Override
    public void startScene(int sceneID) {
        if (!supported) {
            return;
        }
        // Scenes 2 to 6 map to 1 to 5 with flag 0, and 11 and 16 map to 7. Scenes 12, 17 and 18
        // reuse sceneId 1 but with flag 1, and 14 gives 100 with flag 1. Unlisted IDs such as 1 or
        // 7 send sceneId 0 with flag 0.
        int sceneId = 0;
        int flag = 0;
        switch (sceneID) {
            case 2: {
                sceneId = 1;
                flag = 0;
                break;
            }
            case 3: {
                sceneId = 2;
                flag = 0;
                break;
            }
            case 4: {
                sceneId = 3;
                flag = 0;
                break;
            }
            case 5: {
                sceneId = 4;
                flag = 0;
                break;
            }
            case 6: {
                sceneId = 5;
                flag = 0;
                break;
            }
            case 11:
            case 16: {
                sceneId = 7;
                flag = 0;
                break;
            }
            case 13: {
                sceneId = 9;
                flag = 0;
                break;
            }
            case 14: {
                sceneId = 100;
                flag = 1;
                break;
            }
            case 12:
            case 17:
            case 18: {
                sceneId = 1;
                flag = 1;
                break;
            }
        }
        // The third argument is always 0 here.
        turboService.start(flag, sceneId, 0);
    }

}
