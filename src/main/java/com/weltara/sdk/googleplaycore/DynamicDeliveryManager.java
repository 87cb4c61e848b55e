package com.weltara.sdk.googleplaycore;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static bridge that forwards calls to the DynamicDelivery singleton and reports install callbacks
 * to a Unity GameObject through UnitySendMessage.
 */
public final class DynamicDeliveryManager
{
    private static final String TAG = "DynamicDeliveryManager";

    private static boolean mDebug = false;
    private static String mGameObjectName = "";

    public static void SetDebug(boolean debug)
    {
        mDebug = debug;
        // Keeps DynamicDelivery's logging in step with this class.
        DynamicDelivery.setDebug(mDebug);
    }

    public static boolean IsAvailable()
    {
        return DynamicDelivery.isAvailable();
    }

    public static void Init(final Activity activity, String gameObjectName, String parametersJson)
    {
        // A null name keeps the previous one. An empty name turns off all Unity callbacks.
        // parametersJson is only logged.
        if (gameObjectName != null)
        {
            mGameObjectName = gameObjectName;
        }
        if (mDebug)
        {
            Log.d(TAG, "Init, gameObjectName: " + mGameObjectName + ", parametersJson: " + parametersJson);
        }
        DynamicDelivery.getInstance().init(activity);
    }

    public static void Fini()
    {
        DynamicDelivery.getInstance().fini();
    }

    public static boolean IsInstalled(String moduleName)
    {
        return DynamicDelivery.getInstance().isInstalled(moduleName);
    }

    public static void StartInstall(String moduleName)
    {
        DynamicDelivery.getInstance().startInstall(moduleName, new DynamicDelivery.InstallListener()
        {
            @Override
            public void onTaskSuccess(String moduleName)
            {
                if (mDebug)
                {
                    Log.d(TAG, "onTaskSuccess, module: " + moduleName);
                }
                // Callbacks reach Unity only while a non-empty game object name is set.
                if (mGameObjectName != null && !mGameObjectName.isEmpty())
                {
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnDynamicDeliveryTaskSuccess", moduleName);
                }
            }

            @Override
            public void onTaskFailure(String moduleName, String msg)
            {
                if (mDebug)
                {
                    Log.w(TAG, "onTaskFailure, module: " + moduleName);
                }
                if (mGameObjectName != null && !mGameObjectName.isEmpty())
                {
                    // If building the JSON fails, Unity still gets the failure message with an
                    // empty string.
                    String parameters = "";
                    try
                    {
                        JSONObject mapJson = new JSONObject();
                        mapJson.put("module", moduleName);
                        mapJson.put("msg", msg);
                        parameters = mapJson.toString();
                    }
                    catch (Exception e)
                    {
                        if (mDebug)
                        {
                            Log.e(TAG, "onTaskFailure, build message Exception:" + e.toString());
                        }
                    }
                    
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnDynamicDeliveryTaskFailure", parameters);
                }
            }

            @Override
            public void onStateUpdate(String moduleName, HashMap<String, String> map)
            {
                // Serialized before the name check because the debug log uses it too.
                String parameters = convertJson(map);
                if (mDebug)
                {
                    Log.d(TAG, "onStateUpdate, module: " + moduleName + ", parameters: " + parameters);
                }
                if (mGameObjectName != null && !mGameObjectName.isEmpty())
                {
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnDynamicDeliveryStateUpdate", parameters);
                }
            }

            @Override
            public void onResult(String moduleName, boolean canceled)
            {
                if (mDebug)
                {
                    Log.d(TAG, "onResult, module: " + moduleName + ", canceled: " + canceled);
                }
                if (mGameObjectName != null && !mGameObjectName.isEmpty())
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("moduleName", moduleName);
                    // Unity receives canceled as the strings "true" or "false", not a JSON
                    // boolean.
                    map.put("canceled", canceled ? "true" : "false");
                    String parameters = convertJson(map);
                    UnityPlayer.UnitySendMessage(mGameObjectName, "OnDynamicDeliveryResult", parameters);
                }
            }
        });
    }

    public static void StartConfirmationDialogForResult(Activity activity, String moduleName)
    {
        DynamicDelivery.getInstance().startConfirmationDialogForResult(activity, moduleName);
    }

    public static String GetInstallState(String moduleName)
    {
        // The install state map goes to Unity as a JSON object string, or as an empty string if
        // conversion fails.
        return convertJson(DynamicDelivery.getInstance().getInstallState(moduleName));
    }

    public static void CancelInstall(String moduleName)
    {
        DynamicDelivery.getInstance().cancelInstall(moduleName);
    }

    public static void DeferredInstall(String moduleName)
    {
        DynamicDelivery.getInstance().deferredInstall(moduleName);
    }

    public static void DeferredUninstall(String moduleName)
    {
        DynamicDelivery.getInstance().deferredUninstall(moduleName);
    }

    /**
     * Never throws: returns an empty string if the map cannot be serialized.
     */
    private static String convertJson(Map<String, String> map) {
        String result = "";
        try
        {
            JSONObject jsonObj = new JSONObject(map);
            result = jsonObj.toString();
        }
        catch (Throwable e)
        {
            if (mDebug)
            {
                Log.e(TAG, "convertJson, Throwable: " + e.toString());
            }
        }
        return result;
    }

    private static void SetAppChangeListener(DynamicDelivery.AppChangeListener listener)
    {
        DynamicDelivery.getInstance().setAppChangeListener(listener);
    }
}
