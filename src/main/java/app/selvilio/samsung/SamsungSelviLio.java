/*
 * Connects an ISelviLio client to a bound device game service and relays game state to it as small
 * JSON objects. It tries a GameServiceHelper first and falls back to GameServiceHelperV2 only when
 * the first bind returns false. init starts the bind once, and the connection listener then runs
 * verifyAndRegister, which sets supported, reports the outcome through the shared
 * SelviLioCallbackList, registers a service callback and requests cloud config. Most setters
 * return early until supported is true, then hand their JSON to pushGameInfo, which routes it to
 * the helper that useSecondary selects. getSystemStatus polls the service for an overheat flag,
 * and endGame unbinds the active helper.
 */
package app.selvilio.samsung;

import app.turbo.callback.SelviLioCallbackList;
import selvilio.service.GameServiceHelper;
import selvilio.service.GameServiceHelper2Callback;
import selvilio.service.GameServiceHelperCallback;
import selvilio.service.GameServiceHelperV2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.frameworks.gpm.selvilio.CloudConfig;
import com.bytedance.frameworks.gpm.selvilio.SelviLioCallback;
import com.bytedance.frameworks.gpm.selvilio.ISelviLio;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SamsungSelviLio implements ISelviLio {

    /* 是否支持 selvilio */
    public boolean supported = false;

    /**
     * Created in init on the first call with a non-null context. Its service field can be null at
     * any time, so each caller checks it before use.
     */
    public GameServiceHelper primaryHelper = null;

    /**
     * Set once in verifyAndRegister. Because it is non-null afterwards, a repeated connection
     * report does not register a second service callback.
     */
    public GameServiceHelper.Marker primaryCallback = null;

    /**
     * Created only by tryBindSecondary, so it stays null whenever the primary bind returned true.
     */
    public GameServiceHelperV2 secondaryHelper = null;

    public GameServiceHelperV2.Marker secondaryCallback = null;

    /**
     * Holds the first non-null context given to init. Because the reference is weak, startGame
     * skips the version report once the context has been collected.
     */
    public WeakReference<Context> contextRef = null;

    /* 当前过热等级 */
    public int overheat = -1;

    /**
     * Lets the bind sequence run at most once per instance, even across repeated or concurrent
     * init calls. Later calls still register their callback and may set contextRef.
     */
    public final AtomicBoolean initStarted = new AtomicBoolean(false);

    /* 是否使用第二种服务 */
    public boolean useSecondary = false;


    @Override
    public void init(Context context, SelviLioCallback selviLioCallback) {
        if (context != null) {

            SelviLioCallbackList.Holder.INSTANCE.register(selviLioCallback);

            if (initStarted.compareAndSet(false, true)) {

                primaryHelper = new GameServiceHelper();

                GameServiceHelper.ConnectionListener connectionListener = () -> {
                    Log.d("selvilio", "samsung bind success and init");
                    verifyAndRegister();
                };

                // The listener is attached before bind is called, so it is already in place
                // whenever the connection is reported.
                primaryHelper.listener = connectionListener;

                try {
                    Log.d("selvilio", "samsung bind start");
                    boolean bindRet = primaryHelper.bind(context);
                    Log.d("selvilio", "bind result: " + bindRet);

                    if (!bindRet) {
                        // Detached so the primary helper no longer drives verifyAndRegister once
                        // the secondary attempt takes over.
                        primaryHelper.listener = null;

                        // 绑定失败的话，尝试第二种服务
                        tryBindSecondary(context);
                    }
                } catch (Throwable e) {
                    // Any exception from the primary bind or from tryBindSecondary reports failure
                    // to the callbacks. initStarted stays true, so later init calls never retry
                    // the bind.
                    Log.e("selvilio", "samsung bind error");
                    e.printStackTrace();
                    SelviLioCallbackList.Holder.INSTANCE.onSuccess(false);
                }
            }

            // Only the first context is kept; contexts passed to later init calls are ignored.
            if (contextRef == null) {
                contextRef = new WeakReference<>(context);
            }
        }
    }

    /**
     * Reached only from init after the primary bind returns false. A failed bind reports
     * onSuccess(false) at once. A successful one switches useSecondary and leaves the success
     * report to verifyAndRegister.
     */
    public final void tryBindSecondary(Context context) {
        Log.d("selvilio", "do second try");

        secondaryHelper = new GameServiceHelperV2();

        GameServiceHelperV2.ConnectionListener connectionListener = () -> {
            Log.d("selvilio", "samsung bind success and init");
            verifyAndRegister();
        };

        secondaryHelper.listener = connectionListener;

        boolean initResult = secondaryHelper.bind(context);

        Log.d("selvilio", "bind result: " + initResult);

        if (!initResult) {
            SelviLioCallbackList.Holder.INSTANCE.onSuccess(false);
        } else {
            useSecondary = true;
        }
    }

    @Override
    public void setCoreThreadID(int coreThreadId) {
        // The same early-return guard appears in every push method, so nothing reaches
        // pushGameInfo until verifyAndRegister has confirmed support.
        if (!supported) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // Each setter sends a separate one-key object, so the service gets one setting per
            // call rather than a merged state.
            data.put("51", coreThreadId);
        } catch (Throwable ignored) {
            // If put fails, only the stack trace is printed, and the object still goes to
            // pushGameInfo without the key.
            ignored.printStackTrace();
        }

        pushGameInfo(data);
    }

    @Override
    public void setNonCoreThreadId(int nonCoreThreadId) {
        if (!supported) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("50", nonCoreThreadId);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        pushGameInfo(data);
    }

    /**
     * Latency is not forwarded; the call does nothing.
     */
    @Override
    public void setNetworkLatency(int latency) {
    }

    @Override
    public void setQualityLevel(int level) {
        if (!supported) {
            return;
        }

        // 画质档位 2 对应 3，档位 3 对应 5，其余对应 0
        int mode = 0;

        if (level == 2) {
            mode = 3;
        } else if (level == 3) {
            mode = 5;
        }

        JSONObject data = new JSONObject();
        try {
            // Mode 0 is still sent for unmapped levels. For example, level 1 pushes {"8":0} and
            // does not skip the push.
            data.put("8", mode);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        pushGameInfo(data);
    }

    @Override
    public void setResolutionLevel(int level) {
        if (!supported) {
            return;
        }

        /* 分辨率 */
        int mode = 0;

        // Only level 3 maps to 1; every other level, including 2, sends 0.
        if (level == 3) {
            mode = 1;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("10", mode);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        pushGameInfo(data);
    }

    @Override
    public void setTargetFPS(int fps) {
        if (!supported) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // The fps value is passed through as given, with no range check.
            data.put("7", fps);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        pushGameInfo(data);
    }


    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    public void getSystemStatus() {
        // If no service is reachable, res stays "ERROR". That is not valid JSON, so parsing
        // throws, the error is logged, and overheat keeps its last value.
        String res = "ERROR";
        // Which query runs depends on useSecondary: getInfo on the primary service, getSceneInfo
        // on the secondary one.
        if (!useSecondary) {
            if (primaryHelper == null || primaryHelper.service == null) {
                Log.d("GameServiceHelper", "game service is not available");
            } else {
                try {
                    res = primaryHelper.service.getInfo();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (secondaryHelper.service == null) {
                Log.d("GameServiceHelper2", "game service is not available");
            } else {
                try {
                    res = secondaryHelper.service.getSceneInfo();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // This guards against an empty or null string from the service, in which case neither the
        // callbacks nor overheat change.
        if (!TextUtils.isEmpty(res)) {
            try {
                JSONObject json = new JSONObject(res);
                // optInt yields 0 when the key is missing or not numeric, so a reply without it
                // counts as not overheated.
                int tgpa = json.optInt("game_overheat");

                // Only flag 1 maps to notifyFrequency(2); any other value, such as 0 or 3, maps to
                // 0, while overheat keeps the raw value.
                if (tgpa == 1) {
                    SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(2);
                    overheat = tgpa;
                } else {
                    SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(0);
                    overheat = tgpa;
                }
            } catch (Throwable e) {
                Log.e("selvilio", "get tgpa failed" + e);
            }
        }
    }

    @Override
    public String getVersion() {
        // Returns "" when unsupported or when the active helper is null. If the helper exists but
        // its service is null or the call throws, the result is "0.0".
        if (!supported) {
            return "";
        }

        float version = 0.0F;
        if (!useSecondary) {
            if (primaryHelper != null) {
                if (primaryHelper.service == null) {
                    Log.d("GameServiceHelper", "game service is not available");
                } else {
                    try {
                        Log.d("GameServiceHelper", "call get version");
                        version = primaryHelper.service.getVersion();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // String.valueOf on the float gives text such as "2.5" for 2.5F.
                return String.valueOf(version);
            }
        } else {
            if (secondaryHelper != null) {
                if (secondaryHelper.service == null) {
                    Log.d("GameServiceHelper2", "game service is not available");
                } else {
                    try {
                        Log.d("GameServiceHelper2", "call get version");
                        version = secondaryHelper.service.getVersion();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return String.valueOf(version);
            }
        }
        return "";
    }

    @Override
    public void startGame() {
        // Sends two separate pushes: the app version code first, then the default scene fields.
        if (!supported) {
            return;
        }

        // 上报游戏版本
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                try {
                    PackageManager pm = context.getPackageManager();
                    // getPackageInfo failures and any put errors are caught here, so the version
                    // report is skipped while the scene push below still runs.
                    PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

                    int versionCode = packageInfo.versionCode;

                    JSONObject data = new JSONObject();
                    data.put("1", versionCode);
                    pushGameInfo(data);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Scene 0 with importance 1 matches what startScene sends for an unmatched scene code when
        // no cloud config is present.
        JSONObject data = new JSONObject();
        try {
            data.put("4", 0);
            data.put("83", 1);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        pushGameInfo(data);
    }

    @Override
    public void startScene(int sceneCode) {
        if (!supported) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // A null config or a missing nested object leaves the built-in defaults below in
            // place.
            JSONObject config = CloudConfig.getInstance().getData();
            JSONObject samsungJsonObject = null;
            if (config != null) {
                samsungJsonObject = config.optJSONObject("samsung");
            }
            boolean hasSamsung = samsungJsonObject != null;

            int scene = 0;
            int importance = 1;

            // These common values survive only for scene codes that reach the default case,
            // because every matched case overwrites scene.
            if (hasSamsung) {
                scene = samsungJsonObject.optInt("scene_common", 0);
                importance = samsungJsonObject.optInt("importance_common", 1);
            }

            // For example, code 12 gives scene 10 with importance 4, or the config's importance_tf
            // if present. Codes 2 and 4 set scene 3 but keep the common importance, while code 15
            // fixes importance 2 without consulting config.
            switch (sceneCode) {
                case 6:
                    scene = 5;
                    importance = 2;
                    if (hasSamsung) {
                        importance = samsungJsonObject.optInt("importance_loading", 2);
                    }
                    break;
                case 2:
                case 4:
                    scene = 3;
                    break;
                case 12:
                    scene = 10;
                    importance = 4;
                    if (hasSamsung) {
                        importance = samsungJsonObject.optInt("importance_tf", 4);
                    }
                    break;
                case 11:
                case 14:
                    scene = 7;
                    importance = 1;
                    if (hasSamsung) {
                        importance = samsungJsonObject.optInt("importance_battle", 1);
                    }
                    break;
                case 13:
                    scene = 4;
                    importance = 1;
                    if (hasSamsung) {
                        importance = samsungJsonObject.optInt("importance_hangup", 1);
                    }
                    break;
                case 16:
                    scene = 7;
                    importance = 2;
                    if (hasSamsung) {
                        importance = samsungJsonObject.optInt("importance_farm", 2);
                    }
                    break;
                case 17:
                    scene = 10;
                    importance = 3;
                    if (hasSamsung) {
                        importance = samsungJsonObject.optInt("importance_small_tf", 3);
                    }
                    break;
                case 18:
                    scene = 10;
                    importance = 5;
                    if (hasSamsung) {
                        importance = samsungJsonObject.optInt("importance_extreme_tf", 5);
                    }
                    break;
                case 15:
                    scene = 3;
                    importance = 2;
                    break;
                default:
                    break;
            }

            // An exception in the config lookup skips these puts, so an empty object is pushed.
            data.put("4", scene);
            data.put("83", importance);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        pushGameInfo(data);
    }

    @Override
    public void endGame() {
        // Only the active helper is unbound. Its service is nulled first, so later pushes log "not
        // available" and skip the call. supported and initStarted are left unchanged, so init
        // cannot bind again.
        if (!useSecondary) {
            if (primaryHelper != null) {
                Context helperContext = primaryHelper.context;
                if (helperContext != null && primaryHelper.service != null) {
                    primaryHelper.service = null;
                    try {
                        // Android throws IllegalArgumentException when the connection is not
                        // registered; it is logged as a warning instead of propagating.
                        helperContext.unbindService(primaryHelper.connection);
                    } catch (IllegalArgumentException e) {
                        Log.w("GameServiceHelper", "unbind can't be called. Error: " + e.getMessage());
                    }
                }
            }
        } else {
            if (secondaryHelper != null) {
                Context helperContext = secondaryHelper.context;
                if (helperContext != null && secondaryHelper.service != null) {
                    secondaryHelper.service = null;
                    try {
                        helperContext.unbindService(secondaryHelper.connection);
                    } catch (IllegalArgumentException e) {
                        Log.w("GameServiceHelper2", "unbind can't be called. Error: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Bespoke status is not forwarded; the call does nothing.
     */
    @Override
    public void updateBespokeStatus(String status) {
    }

    @Override
    public void setNumberOfPlayersOnScreen(int number) {
        if (!supported) {
            return;
        }

        JSONObject data = new JSONObject();
        try {
            // The count is sent unchanged, including zero or negative values.
            data.put("11", number);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        pushGameInfo(data);
    }

    /**
     * Runs from either helper's connection listener, each time a connection is reported. The
     * primary service is asked isSupported and the secondary isSceneEnabled. The result is
     * reported as onSuccess(true/false) on every run, and on success a service callback is
     * registered at most once.
     */
    public final void verifyAndRegister() {
        if (!useSecondary) {
            if (primaryHelper != null) {

                if (primaryHelper.service == null) {
                    Log.d("GameServiceHelper", "game service is not available");
                    supported = false;
                } else {
                    try {
                        supported = primaryHelper.service.isSupported();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        supported = false;
                    }
                }

                Log.d("selvilio", "init result: " + supported);

                if (supported) {
                    SelviLioCallbackList.Holder.INSTANCE.onSuccess(true);

                    // The marker is created with this instance and stored on the helper before
                    // registering, so the first successful connection is the only one that
                    // registers.
                    if (primaryCallback == null) {
                        primaryCallback = new GameServiceHelper.Marker(this);
                        primaryHelper.marker = primaryCallback;

                        int result = -1;

                        if (primaryHelper.service == null) {
                            Log.d("GameServiceHelper", "game service is not available");
                        } else {
                            try {
                                GameServiceHelperCallback cb = new GameServiceHelperCallback(primaryHelper);
                                // result stays -1 if the service vanished or the call threw, so
                                // the log line tells that apart from a value the service returned.
                                result = primaryHelper.service.registerCallback(cb, 15.f);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        Log.d("selvilio", "register result: " + result);
                    }
                } else {
                    SelviLioCallbackList.Holder.INSTANCE.onSuccess(false);
                }
            }
        } else {
            if (secondaryHelper != null) {

                if (secondaryHelper.service == null) {
                    Log.d("GameServiceHelper2", "game service is not available");
                    supported = false;
                } else {
                    try {
                        supported = secondaryHelper.service.isSceneEnabled();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        supported = false;
                    }
                }

                Log.d("selvilio", "init result: " + supported);

                if (supported) {
                    SelviLioCallbackList.Holder.INSTANCE.onSuccess(true);

                    if (secondaryCallback == null) {
                        secondaryCallback = new GameServiceHelperV2.Marker(this);
                        secondaryHelper.marker = secondaryCallback;

                        int result = -1;

                        if (secondaryHelper.service == null) {
                            Log.d("GameServiceHelper2", "game service is not available");
                        } else {
                            try {
                                GameServiceHelper2Callback cb = new GameServiceHelper2Callback(secondaryHelper);
                                result = secondaryHelper.service.registerCallback(cb, 15.f);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        Log.d("selvilio", "register result: " + result);
                    }
                } else {
                    SelviLioCallbackList.Holder.INSTANCE.onSuccess(false);
                }
            }
        }

        // Cloud config is requested only after support is confirmed; startScene reads whatever it
        // holds at call time.
        if (supported) {
            CloudConfig.getInstance().request();
        }
    }

    /**
     * Sends the same JSON text to either service: applyConfig on the primary, applyJson on the
     * secondary. A missing helper or service, or a RemoteException, drops the update after
     * logging, with no retry.
     */
    public final void pushGameInfo(JSONObject data) {
        if (!useSecondary) {
            if (primaryHelper != null) {
                String extData = data.toString();

                if (primaryHelper.service == null) {
                    Log.d("GameServiceHelper", "game service is not available");
                } else {
                    try {
                        Log.d("GameServiceHelper", "call updateGameInfo");
                        primaryHelper.service.applyConfig(extData);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (secondaryHelper != null) {
                String extData = data.toString();

                if (secondaryHelper.service == null) {
                    Log.d("GameServiceHelper2", "game service is not available");
                } else {
                    try {
                        Log.d("GameServiceHelper2", "call updateGameInfo");
                        secondaryHelper.service.applyJson(extData);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void registerCallback(SelviLioCallback callback) {
        // Adds to the same singleton list that init uses and that carries every onSuccess and
        // notifyFrequency report.
        SelviLioCallbackList.Holder.INSTANCE.register(callback);
    }
}
