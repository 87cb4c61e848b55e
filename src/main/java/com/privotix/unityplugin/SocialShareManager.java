/*
 * Static bridge between a Unity game and Android sharing. Init stores a context, Setup builds the
 * SocialShare instance from it, and the Share methods forward to that instance; until Setup has
 * succeeded they only log (in debug mode) and return. onActivityResult passes results to
 * SocialShare and, once SetCallback has named a game object, sends requestCode, resultCode and the
 * intent's string form as JSON to that object's OnShareResult. StartChooserActivityWithCallback
 * opens the system chooser on the UI thread and reports the chosen app's package name to a Unity
 * object and method named by the caller. It tracks the pending receiver in static fields, and each
 * new request unregisters the previous one.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.weltara.sdk.gsdk.base.UnityBridge;

import org.json.JSONObject;

public class SocialShareManager
{
    private static final String TAG = "SocialShareManager";
    private static Context mContext = null;
    private static SocialShare mSocialShare = null;
    private static boolean mDebug = false;
    private static BroadcastReceiver mChooserReceiver = null;
    private static Context mChooserReceiverContext = null;

    public static void SetDebug(boolean flag)
    {
        mDebug = flag;
        // Passes the same flag to SocialShare, so one call switches logging in both classes.
        SocialShare.SetDebug(mDebug);
    }

    public static void Init(Context context)
    {
        mContext = context;
    }

    /**
     * Needs Init to have run first; a repeated call keeps the existing instance. With no context
     * it returns without creating one, so every share call stays a no-op.
     */
    public static void Setup()
    {
        if (null == mContext)
        {
            if (mDebug)
            {
                Log.e(TAG, "Setup, context is null");
            }
            return;
        }

        if (null == mSocialShare)
        {
            mSocialShare = SocialShare.getInstance(mContext);
        }
    }

    public static void ShareText(String title, String content, String targetPkg)
    {
        if (null == mSocialShare)
        {
            if (mDebug)
            {
                Log.e(TAG, "shareText, mSocialShare is null");
            }
            return;
        }
        mSocialShare.shareText(title, content, targetPkg);
    }

    public static void ShareSingleImage(String title, String content, String targetPkg, String imagePath)
    {
        if (null == mSocialShare)
        {
            if (mDebug)
            {
                Log.e(TAG, "ShareSingleImage, mSocialShare is null");
            }
            return;
        }
        mSocialShare.shareSingleImage(title, content, targetPkg, imagePath);
    }

    public static void ShareMultipleImage(String title, String content, String targetPkg, Map<String, Object> options)
    {
        if (null == mSocialShare)
        {
            if (mDebug)
            {
                Log.e(TAG, "shareMultipleImage, mSocialShare is null");
            }
            return;
        }
        List<String> imagePaths = null;
        try
        {
            if (null != options)
            {
                // The option is one semicolon-separated string, e.g. "a.png;;b.png" yields [a.png,
                // b.png] because empty pieces are skipped. A non-String value makes the cast
                // throw; the catch below leaves imagePaths null.
                String imagePathsStr = (String)options.get("ImagePaths");
                if (null != imagePathsStr && !imagePathsStr.isEmpty())
                {
                    String[] imagePathArray = imagePathsStr.split(";");
                    if (null != imagePathArray)
                    {
                        imagePaths = new ArrayList<String>();
                        for (int i = 0; i < imagePathArray.length; i++)
                        {
                            String path = imagePathArray[i];
                            if (null != path && !path.isEmpty())
                            {
                                imagePaths.add(path);
                            }
                        }
                    }
                }            
            }
        }
        catch (Throwable e)
        {
            if (mDebug)
            {
                Log.e(TAG, "shareMultipleImage, error: " + e.toString());
            }
        }

        // Runs even when parsing failed, so SocialShare may receive null when the option is
        // missing, empty or not a String.
        mSocialShare.shareMultipleImage(title, content, targetPkg, imagePaths);
    }

    public static void ShareVideo(String title, String content, String targetPkg, String videoPath)
    {
        if (null == mSocialShare)
        {
            if (mDebug)
            {
                Log.e(TAG, "ShareVideo, mSocialShare is null");
            }
            return;
        }
        mSocialShare.shareVideo(title, content, targetPkg, videoPath);
    }

    private static String mGameObjectName = null;
    public static void SetCallback(String gameObjectName)
    {
        mGameObjectName = gameObjectName;
    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (mDebug)
        {
            Log.d(TAG, "onActivityResult, requestCode: " + String.valueOf(requestCode) + ", resultCode: " + String.valueOf(resultCode) + ", data: " + data);
        }
        if (null != mSocialShare)
        {
            mSocialShare.onActivityResult(requestCode, resultCode, data);
        } 

        // Unity is notified whenever a callback object is set, even if SocialShare was never
        // created.
        if (null != mGameObjectName && !mGameObjectName.isEmpty())
        {
            Map<String, Object> data_map = new HashMap<String, Object>();
            data_map.put("requestCode", requestCode);
            data_map.put("resultCode", resultCode);
            if (null != data)
            {
                // Only the intent's toString text is sent, not its extras.
                data_map.put("data", data.toString());
            }
            else
            {
                data_map.put("data", "");
            }
            String msgData = "";
            try
            {
                // If building the JSON fails, msgData stays empty and an empty message is still
                // sent.
                msgData = new JSONObject(data_map).toString();
            }
            catch (Throwable e)
            {
                if (mDebug)
                {
                    Log.e(TAG, "onActivityResult, error: " + e.toString());
                }
            }
            if (mDebug)
            {
                Log.w(TAG, "onActivityResult, msg: " + msgData);
            }
            UnityBridge.sendMessage(mGameObjectName, "OnShareResult", msgData);
        }
    }

    // 该方法用于包装原始 Intent，并通过 PendingIntent 获取用户选择的目标组件。
    // 构造系统分享面板，并监听用户选择的目标应用。
    public static void StartChooserActivityWithCallback(final Activity currentActivity, final Intent intent, final String title, final String callbackGameObjectName, final String callbackMethodName)
    {
        // A null activity or intent gets an immediate empty result so the game side is never left
        // waiting.
        if (null == currentActivity || null == intent)
        {
            SendChooserActivityCallback(callbackGameObjectName, callbackMethodName, "");
            return;
        }
        try
        {
            // 异常时仍需回调游戏侧。
            currentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The three-argument createChooser taking an IntentSender exists only from
                        // API 22, so older devices show a plain chooser and get an empty result at
                        // once, before the user picks anything.
                        if (Build.VERSION.SDK_INT < 22)
                        {
                            currentActivity.startActivity(Intent.createChooser(intent, null == title ? "" : title));
                            SendChooserActivityCallback(callbackGameObjectName, callbackMethodName, "");
                            return;
                        }

                        // Drops any receiver from an earlier request that never fired; that
                        // earlier caller then receives no callback.
                        UnregisterChooserReceiver();

                        // 每次分享使用唯一的广播 action，避免不同次分享请求串结果。
                        final String action = currentActivity.getPackageName() + ".ShareChooserCallback." + UUID.randomUUID().toString();
                        BroadcastReceiver receiver = new BroadcastReceiver()
                        {
                            @Override
                            public void onReceive(Context context, Intent receiveIntent)
                            {
                                try
                                {
                                    SendChooserActivityCallback(callbackGameObjectName, callbackMethodName, GetChooserActivityCallbackMessage(receiveIntent));
                                }
                                catch (Throwable e)
                                {
                                    SendChooserActivityCallback(callbackGameObjectName, callbackMethodName, "");
                                }
                                finally
                                {
                                    // While this receiver is still current, the shared helper
                                    // unregisters it and clears both fields. Otherwise the fields
                                    // belong to a newer request, so only this receiver is removed,
                                    // ignoring errors because it may already be unregistered.
                                    if (mChooserReceiver == this)
                                    {
                                        UnregisterChooserReceiver();
                                    }
                                    else
                                    {
                                        try
                                        {
                                            context.unregisterReceiver(this);
                                        }
                                        catch (Throwable unregister_error)
                                        {
                                        }
                                    }
                                }
                            }
                        };

                        // Registering on the application context keeps the receiver independent of
                        // the activity that started the share.
                        Context applicationContext = currentActivity.getApplicationContext();
                        IntentFilter intent_filter = new IntentFilter(action);
                        if (Build.VERSION.SDK_INT >= 33)
                        {
                            // 接收器不导出。
                            applicationContext.registerReceiver(receiver, intent_filter, Context.RECEIVER_NOT_EXPORTED);
                        }
                        else
                        {
                            applicationContext.registerReceiver(receiver, intent_filter);
                        }
                        mChooserReceiver = receiver;
                        mChooserReceiverContext = applicationContext;

                        Intent broadcast_intent = new Intent(action);
                        // Limiting the broadcast to this app's package keeps other apps from
                        // receiving it.
                        broadcast_intent.setPackage(currentActivity.getPackageName());
                        int pending_flags = PendingIntent.FLAG_UPDATE_CURRENT;
                        if (Build.VERSION.SDK_INT >= 31)
                        {
                            // Android 12 后跳转组件读取结果 PendingIntent 必须指定可变标记。
                            pending_flags |= PendingIntent.FLAG_MUTABLE;
                        }
                        // Using the action's hash as the request code gives each request its own
                        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras if two hashes
                        // collide, and FLAG_MUTABLE lets the system add the chosen component.
                        PendingIntent pending_intent = PendingIntent.getBroadcast(currentActivity, action.hashCode(), broadcast_intent, pending_flags);
                        Intent chooser_intent = Intent.createChooser(intent, null == title ? "" : title, pending_intent.getIntentSender());
                        // The broadcast only arrives if the user picks a target. If the chooser is
                        // dismissed, the receiver stays registered until the next request or until
                        // the fallback path clears it.
                        currentActivity.startActivity(chooser_intent);
                    }
                    catch (Throwable e)
                    {
                        // 出错时注销接收器，改用无回调的分享面板，并回调空结果。
                        UnregisterChooserReceiver();
                        try
                        {
                            currentActivity.startActivity(Intent.createChooser(intent, null == title ? "" : title));
                        }
                        catch (Throwable fallback_error)
                        {
                        }
                        SendChooserActivityCallback(callbackGameObjectName, callbackMethodName, "");
                    }
                }
            });
        }
        catch (Throwable e)
        {
            // runOnUiThread 失败时回调空结果。
            SendChooserActivityCallback(callbackGameObjectName, callbackMethodName, "");
        }
    }

    // 注销分享结果接收器，确保同一时刻只保留最新一次分享请求。
    private static void UnregisterChooserReceiver()
    {
        // Unregister errors, such as a receiver that was already removed, are ignored, and both
        // fields are cleared anyway so a later request starts clean.
        try
        {
            if (null != mChooserReceiver && null != mChooserReceiverContext)
            {
                mChooserReceiverContext.unregisterReceiver(mChooserReceiver);
            }
        }
        catch (Throwable e)
        {
        }
        mChooserReceiver = null;
        mChooserReceiverContext = null;
    }

    // 读取用户选择的目标组件包名，失败时返回空字符串。
    private static String GetChooserActivityCallbackMessage(Intent data)
    {
        if (null == data)
        {
            return "";
        }
        try
        {
            // The chooser puts the picked target into EXTRA_CHOSEN_COMPONENT. Only its package
            // name is returned, and an absent extra yields an empty string.
            ComponentName component = (ComponentName)data.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            if (null == component)
            {
                return "";
            }
            return component.getPackageName();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    // 回调对象名或方法名为空时不发送。
    private static void SendChooserActivityCallback(String gameObjectName, String methodName, String message)
    {
        try
        {
            // Every send error is swallowed, so callback failures never reach the share flow.
            if (TextUtils.isEmpty(gameObjectName) || TextUtils.isEmpty(methodName))
            {
                return;
            }
            UnityBridge.sendMessage(gameObjectName, methodName, message);
        }
        catch (Throwable e)
        {
        }
    }
}
