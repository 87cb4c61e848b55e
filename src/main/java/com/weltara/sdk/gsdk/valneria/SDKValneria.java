/*
 * Configures the battery monitoring agent from a JSON string and relays what it reports to a Unity
 * game object by name. Init parses the JSON and builds a config that holds a shared upload monitor
 * and a fresh thermal plugin, then hands it to the ValneRia singleton. Uploaded logs and changed
 * thermal readings then reach sendMessage, which calls UnitySendMessage through reflection. Start,
 * Stop and Flush forward to the same singleton, and the static sandbox flag gates the debug
 * logging.
 */
package com.weltara.sdk.gsdk.valneria;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ttgame.perfsight.AppLogMonitorImpl;
import com.bytedance.ttgame.perfsight.BatteryAgent;
import com.bytedance.ttgame.perfsight.ConfigGetImpl;
import com.bytedance.ttgame.perfsight.IThermalCallback;
import com.bytedance.ttgame.perfsight.ValneRia;
import com.bytedance.ttgame.perfsight.ValneRiaConfig;
import com.bytedance.ttgame.perfsight.ThermalPlugin;
import com.bytedance.ttgame.perfsight.adapter.IMonitor;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Bridges the ValneRia battery agent to a Unity game object. All state is static, so there is one
 * configuration per process, and the last Init that passes the battery check wins.
 */
public class SDKValneria
{
    private static final String TAG = "SDKValneria";

    /**
     * Only an Init whose agents include battery sets this. It stays false until then, so Start,
     * Stop and Flush log nothing before that.
     */
    private static boolean sandbox = false;

    /**
     * Target object name for every Unity message. When it is empty (the default, or a missing
     * gameObject key), sendMessage drops all messages.
     */
    private static String gameObject = "";

    /**
     * Every Init call shares this one monitor. upload reports success even for a null log, and
     * otherwise forwards log.toString() to OnUpload. getParamsBeforeUpload adds no parameters.
     */
    private static final IMonitor monitor = new IMonitor()
    {
        @Override
        public boolean upload(JSONObject param, JSONObject log)
        {
            if (log == null)
            {
                return true;
            }

            if (sandbox)
            {
                Log.d(TAG, "IMonitor, upload, data:" + log);
            }

            sendMessage(gameObject, "OnUpload", log.toString());

            return true;
        }

        @Override
        public JSONObject getParamsBeforeUpload()
        {
            return null;
        }
    };

    /**
     * Starts at -1, so the first reading is always forwarded. A later reading is sent only when it
     * differs from the previous one: events 2, 2, 3 send "2" and then "3". The field is static, so
     * the last reading carries over to plugins built by later Init calls.
     */
    private static int lastThermalEvent = -1;

    /**
     * Each call builds a new plugin with its own single-thread executor, so every Init that passes
     * the battery check creates another one.
     */
    private static ThermalPlugin createThermalPlugin()
    {
        ThermalPlugin plugin = new ThermalPlugin();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        plugin.setExecutor(executor);
        plugin.setEventCallback(new IThermalCallback()
        {
            @Override
            public void onEvent(int i)
            {
                if (i != lastThermalEvent)
                {
                    lastThermalEvent = i;

                    sendMessage(gameObject, "OnThermalEvent", String.valueOf(i));
                }
            }
        });

        return plugin;
    }

    /*
     parameters:
     {
         "agents":"battery",
         "sandbox":true,
         "did":"<device-id>",
         "appId":"<app-id>",
         "channel":"CN_xiaomi",
         "region":1,
         "delayUpload":false,
         "gameObject":""
     }
     */
    public static void Init(Context context, String parameters)
    {
        // Null or empty parameters leave ValneRia unconfigured. Start, Stop and Flush still call
        // ValneRia.instance().
        if (TextUtils.isEmpty(parameters))
        {
            return;
        }

        try
        {
            JSONObject parameterDict = new JSONObject(parameters);

            String agentsValue = parameterDict.optString("agents");
            // Agents are separated by ';' and matched exactly and case-sensitively. "cpu;battery"
            // passes, while "Battery" or "battery " does not. Without a match Init returns before
            // touching sandbox or gameObject, so an earlier configuration stays in force.
            String[] agentsArray = agentsValue.split(";");
            boolean agentsFlag = false;
            for (String agent : agentsArray)
            {
                if (agent.equals("battery"))
                {
                    agentsFlag = true;
                    break;
                }
            }
            if (!agentsFlag)
            {
                return;
            }

            sandbox = parameterDict.optBoolean("sandbox");

            gameObject = parameterDict.optString("gameObject");

            String did = parameterDict.optString("did");
            String appId = parameterDict.optString("appId");
            String channel = parameterDict.optString("channel");

            // optInt yields 0 when region is missing or not numeric.
            int region = parameterDict.optInt("region");

            boolean delayUpload = parameterDict.optBoolean("delayUpload", false);

            if (sandbox)
            {
                Log.d(TAG, "Init, parameters: " + parameters);
            }

            ValneRiaConfig config = new ValneRiaConfig.Builder()
                    .deviceId(did)
                    .appId(appId)
                    .channel(channel)
                    .serverRegion(region)
                    .mainProcess(true)
                    .configGet(new ConfigGetImpl())
                    .agent("battery", BatteryAgent.class)
                    .plugin("battery", createThermalPlugin())
                    .monitor(monitor)
                    .monitor(new AppLogMonitorImpl())
                    .context(context)
                    .delayUpload(delayUpload)
                    .build();
            ValneRia.instance().init(config);
        }
        catch (Exception e)
        {
            // The stack trace is printed whatever sandbox says. A failure while building the
            // config still leaves the new sandbox and gameObject values in place.
            e.printStackTrace();
        }
    }

    public static void Start(String scene)
    {
        if (sandbox)
        {
            Log.d(TAG, "Start, scene: " + scene);
        }

        ValneRia.instance().start(scene);
    }

    public static void Stop(String scene)
    {
        if (sandbox)
        {
            Log.d(TAG, "Stop, scene: " + scene);
        }

        ValneRia.instance().stop(scene);
    }

    public static void Flush()
    {
        if (sandbox)
        {
            Log.d(TAG, "Flush");
        }

        ValneRia.instance().flush();
    }

    private static void sendMessage(String gameObject, String methodName, String data)
    {
        if (TextUtils.isEmpty(gameObject))
        {
            return;
        }

        if (TextUtils.isEmpty(methodName))
        {
            return;
        }

        if (data == null)
        {
            return;
        }

        try
        {
            // Reflection means this class needs no Unity classes at compile time. When the Unity
            // player class is absent, the Throwable catch swallows the error and logs it only in
            // sandbox. invoke passes the class as receiver, which Java ignores for a static
            // method.
            Class<?> thisClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method thisMethod = thisClass.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            thisMethod.invoke(thisClass, gameObject, methodName, data);
        }
        catch (Throwable e)
        {
            if (sandbox)
            {
                Log.e(TAG, "sendMessage, Throwable: " + e.toString());
            }
        }
    }
}
