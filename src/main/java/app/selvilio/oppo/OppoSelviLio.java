/*
 * Drives performance boosts through a BelneBexUnit for the ISelviLio interface. init registers the
 * caller's callback, obtains the unit and attaches two connection listeners. On success the
 * listener initializes the unit's static interface, attaches a FrequencyResultListener above
 * Android Q, requests cloud config and reports success; on failure it logs the error code and
 * reports failure. startScene first undoes the boosts recorded in boostActive and
 * extraBoostActive, then maps the scene number to CPU, GPU, memory or extra boosts, reading levels
 * from the "oppo" section of the cloud config when present. The remaining game-state setters have
 * empty bodies.
 */
package app.selvilio.oppo;

import app.turbo.callback.SelviLioCallbackList;
import belnebex.BelneBexUnit;
import belnebex.BelneBexUnitInterface;
import turbo.service.ServiceBridge;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bytedance.frameworks.gpm.selvilio.CloudConfig;
import com.bytedance.frameworks.gpm.selvilio.SelviLioCallback;
import com.bytedance.frameworks.gpm.selvilio.ISelviLio;
import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.base.common.api.OnConnectionFailedListener;
import com.oplus.ocs.base.common.api.OnConnectionSucceedListener;

import org.json.JSONObject;

/**
 * Adapts ISelviLio to BelneBexUnit. `supported` turns true only once the unit reports a
 * successful connection, so startScene does nothing until then.
 */
public class OppoSelviLio implements ISelviLio {

    /**
     * Read by isSupported; the shown code only ever sets it to true, so it stays true once the
     * connection has succeeded.
     */
    public boolean supported = false;
    /**
     * Null below Android O, because init returns before obtaining it. startScene dereferences it
     * without a check, which is reached only after supported turns true.
     */
    public BelneBexUnit belneBexUnit;
    /**
     * True while a CPU, GPU or memory boost from the last startScene is in place; the next
     * startScene calls resetBoost and clears it before applying anything new.
     */
    public boolean boostActive = false;
    /**
     * True while startExtraBoost is in effect; unlike boostActive it survives moves among scenes
     * 11, 12, 13, 16, 17 and 18.
     */
    public boolean extraBoostActive = false;

    @Override
    public String getVersion() {
        // The same fixed string is returned whether or not the unit is present or connected.
        return "100006";
    }

    @Override
    public void init(final Context context, SelviLioCallback callback) {
        // The callback is registered before the version check, so on older releases it still
        // receives the onSuccess(false) below.
        SelviLioCallbackList.Holder.INSTANCE.register(callback);
        // Below Android O no unit is obtained and belneBexUnit stays null. The methods that need
        // it skip their work on that null, and startScene stops on `supported` being false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            SelviLioCallbackList.Holder.INSTANCE.onSuccess(false);
            return;
        }
        // On Android O and above, init returns without reporting anything itself; the result
        // arrives later through one of the two listeners.
        belneBexUnit = ServiceBridge.getBelneBexUnit(context);
        belneBexUnit.addOnConnectionSucceedListener(new OnConnectionSucceedListener() {
            @Override
            public void onConnectionSucceed() {
                // Set before the interface checks below, so startScene becomes active even if one
                // of those checks throws.
                supported = true;
                // The return value is discarded; only the static BelneBexUnit.unitInterface is
                // read afterwards.
                ServiceBridge.getBelneBexUnit(context);
                BelneBexUnitInterface unitInterface = BelneBexUnit.unitInterface;
                // A null static interface is treated as fatal here and at every later use,
                // throwing the same RuntimeException rather than skipping the call.
                if (unitInterface == null) {
                    throw new RuntimeException("mBelneBexUnitInterface has already destroyed, call it before destroy() ");
                }
                unitInterface.init();
                // Frequency notifications are registered only above Android Q (API 29); from O
                // through Q the unit is used for boosts alone.
                if (belneBexUnit != null && (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)) {
                    final FrequencyResultListener listener = new FrequencyResultListener();
                    // The static is read again here instead of reusing the local from above.
                    unitInterface = BelneBexUnit.unitInterface;
                    if (unitInterface == null) {
                        throw new RuntimeException("mBelneBexUnitInterface has already destroyed, call it before destroy() ");
                    }
                    unitInterface.registerNotifyReceiver(listener);
                }

                // update cloud config
                CloudConfig.getInstance().request();

                // onSuccess(true) is reported only after interface init, receiver registration and
                // the config request, so a throw in any of them means it is never reported.
                SelviLioCallbackList.Holder.INSTANCE.onSuccess(true);
            }
        });
        belneBexUnit.addOnConnectionFailedListener(new OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.d("selvilio" ,"oppo authentication failed:"  + connectionResult.getErrorCode());
                // Failure reaches callbacks through the same onSuccess path with false, as in the
                // below-O case.
                SelviLioCallbackList.Holder.INSTANCE.onSuccess(false);
            }
        });
    }

    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    public void registerCallback(SelviLioCallback callback) {
        // A new FrequencyResultListener instance is created on every call, in addition to the one
        // attached on connection success.
        SelviLioCallbackList.Holder.INSTANCE.register(callback);
        // The unit is present once init has obtained it, so this registration does not wait for
        // the connection to succeed.
        if (belneBexUnit != null && (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)) {
            final FrequencyResultListener listener = new FrequencyResultListener();
            BelneBexUnitInterface unitInterface = BelneBexUnit.unitInterface;
            if (unitInterface == null) {
                throw new RuntimeException("mBelneBexUnitInterface has already destroyed, call it before destroy() ");
            }
            unitInterface.registerNotifyReceiver(listener);
        }
    }

    @Override
    public void setCoreThreadID(int tid) {
        // Tags the given thread as core; skipped below Android Q or before init has obtained the
        // unit.
        if (belneBexUnit != null && (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)) {
            BelneBexUnitInterface unitInterface = BelneBexUnit.unitInterface;
            if (unitInterface == null) {
                throw new RuntimeException("mBelneBexUnitInterface has already destroyed, call it before destroy() ");
            }
            unitInterface.setCoreThread(tid, true);
        }
    }

    @Override
    public void setNonCoreThreadId(int tid) {
    }

    @Override
    public void startScene(int state) {
        if (!supported) {
            return;
        }

        // Boosts from the previous scene are reset whatever the new state is. For example, calling
        // startScene(2) twice resets the launch boost and then applies it again.
        if (boostActive) {
            BelneBexUnitInterface unitInterface = BelneBexUnit.unitInterface;
            if (unitInterface == null) {
                throw new RuntimeException("mBelneBexUnitInterface has already destroyed, call it before destroy() ");
            }
            unitInterface.resetBoost();
            boostActive = false;
        }

        if (extraBoostActive) {
            // The extra boost is kept across 11, 12, 13, 16, 17 and 18, and any other state stops
            // it. For example, 16 then 12 keeps it, while 16 then 6 stops it.
            if (state != 16 && state != 13 &&
                    state != 11 && state != 12 &&
                    state != 17 && state != 18) {
                BelneBexUnitInterface unitInterface = BelneBexUnit.unitInterface;
                if (unitInterface == null) {
                    throw new RuntimeException("mBelneBexUnitInterface has already destroyed, call it before destroy() ");
                }
                unitInterface.stopExtraBoost();
                extraBoostActive = false;
            }
        }

        // Exceptions here, including the RuntimeException for a null interface, are caught and
        // printed, so startScene never throws. Each boost flag is set only after its unit calls
        // have returned.
        try {
            JSONObject cloudConfig = CloudConfig.getInstance().getData();
            JSONObject oppoConfig = null;
            boolean hasCloudConfig = false;
            // No cloud data, or data without an "oppo" object, leaves hasCloudConfig false.
            if (cloudConfig != null) {
                oppoConfig = cloudConfig.optJSONObject("oppo");
            }
            if (oppoConfig != null) {
                hasCloudConfig = true;
            }

            // States 2 and 14 share the launch settings, 3 and 4 the login ones, and 11 and 16 the
            // extra boost. An unlisted state such as 13 applies nothing after the resets.
            switch (state) {
                case 2:
                case 14:
                    // Without cloud config the level is 1; with it, a missing key yields 0, not 1.
                    int cpuBoostLevel = 1;
                    if (hasCloudConfig) {
                         cpuBoostLevel = oppoConfig.optInt("launch_cpu_boost_level", 0);
                    }
                    // Launch boosts go through the unit with 1000 as the first argument, whereas
                    // login and loading use unitInterface.boostCpu.
                    belneBexUnit.setCpuBoost(1000, cpuBoostLevel);
                    belneBexUnit.setGpuBoost(1000, 1);
                    boostActive = true;
                    break;
                case 3:
                case 4: {
                    // cpuBoostLevel is declared in the case 2 branch but scoped to the whole
                    // switch, so every later case must assign it before use, as each one does.
                    if (hasCloudConfig) {
                         cpuBoostLevel = oppoConfig.optInt("login_cpu_boost_level", 0);
                    } else {
                        cpuBoostLevel = 1;
                    }
                    BelneBexUnitInterface unitInterface = BelneBexUnit.unitInterface;
                    if (unitInterface == null) {
                        throw new RuntimeException("mBelneBexUnitInterface has already destroyed, call it before destroy() ");
                    }
                    // 10 * 3000 passes 30000, thirty times the 1000 used by the other boosts.
                    unitInterface.boostCpu(10 * 3000, cpuBoostLevel);
                    belneBexUnit.setGpuBoost(1000, 1);
                    boostActive = true;
                    break;
                }
                case 6: {
                    if (hasCloudConfig) {
                        // Loading mirrors login but reads its own key.
                        cpuBoostLevel = oppoConfig.optInt("loading_cpu_boost_level", 0);
                    } else {
                        cpuBoostLevel = 1;
                    }
                    BelneBexUnitInterface unitInterface = BelneBexUnit.unitInterface;
                    if (unitInterface == null) {
                        throw new RuntimeException("mBelneBexUnitInterface has already destroyed, call it before destroy() ");
                    }
                    unitInterface.boostCpu(10 * 3000, cpuBoostLevel);
                    belneBexUnit.setGpuBoost(1000, 1);
                    boostActive = true;
                    break;
                }
                // Without cloud config the team-fight levels rise with the scene: 17 uses 1, 12
                // uses 2 and 18 uses 3.
                case 12:
                    if (hasCloudConfig) {
                        cpuBoostLevel = oppoConfig.optInt("teamFight_cpu_boost_level", 0);
                    } else {
                        cpuBoostLevel = 2;
                    }
                    belneBexUnit.setCpuBoost(1000, cpuBoostLevel);
                    belneBexUnit.setMemoryBoost(1000, 1);
                    boostActive = true;
                    break;
                case 11:
                case 16:
                    // The flag prevents a second startExtraBoost when moving between 11 and 16,
                    // since the check above keeps the boost active across those states.
                    if (!extraBoostActive) {
                        BelneBexUnitInterface unitInterface = BelneBexUnit.unitInterface;
                        if (unitInterface == null) {
                            throw new RuntimeException("mBelneBexUnitInterface has already destroyed, call it before destroy() ");
                        }
                        unitInterface.startExtraBoost();
                        extraBoostActive = true;
                    }
                    break;
                case 15:
                    // State 15 sets memory and GPU boosts but no CPU boost, and it reads no cloud
                    // config.
                    belneBexUnit.setMemoryBoost(1000, 1);
                    belneBexUnit.setGpuBoost(1000, 1);
                    boostActive = true;
                    break;
                case 18:
                    if (hasCloudConfig) {
                        cpuBoostLevel = oppoConfig.optInt("extremeTeamFight_cpu_boost_level", 0);
                    } else {
                        cpuBoostLevel = 3;
                    }
                    belneBexUnit.setCpuBoost(1000, cpuBoostLevel);
                    belneBexUnit.setMemoryBoost(1000, 1);
                    boostActive = true;
                    break;
                case 17:
                    if (hasCloudConfig) {
                        cpuBoostLevel = oppoConfig.optInt("smallTeamFight_cpu_boost_level", 0);
                    } else {
                        cpuBoostLevel = 1;
                    }
                    belneBexUnit.setCpuBoost(1000, cpuBoostLevel);
                    belneBexUnit.setMemoryBoost(1000, 1);
                    boostActive = true;
                    break;
            }
        } catch (Throwable err) {
            // The stack trace is the only report; no callback learns of the failure.
            err.printStackTrace();
        }
    }

    /**
     * Ending a game leaves boostActive and extraBoostActive as they are; only the next startScene
     * resets them.
     */
    @Override
    public void endGame() {
    }

    @Override
    public void getSystemStatus() {
    }

    @Override
    public void updateBespokeStatus(String status) {
    }

    @Override
    public void setNetworkLatency(int ms_delay) {
    }

    @Override
    public void setNumberOfPlayersOnScreen(int number) {
    }

    @Override
    public void setResolutionLevel(int level) {
    }

    @Override
    public void setQualityLevel(int level) {
    }

    @Override
    public void setTargetFPS(int fps) {
    }

    @Override
    public void startGame() {
    }
}
