/*
 * Sets up crash and ANR capture and returns the recorded traces to the caller. Init installs
 * ExceptionHandlerManager and then ANRHandler, passing each the current debug flag, so SetDebug
 * must run first for the handlers to receive it. GetUncaughtException prefers a stored exception
 * trace over ANR info and trims whichever it returns with cutLog. The user setters only log in
 * debug mode; the remaining hooks report the enable state of two crash modules or do nothing.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.weltara.sdk.gsdk.crash.GPM;
import com.welteren.crashlytics.CrashMgr;

import java.util.HashMap;

public class FabricManager
{
    private static final String TAG = "FabricManager";
    private static boolean mDebug = false;
    /**
     * Set only after both installs return. A throw resets it, so a later Init retries from the
     * start.
     */
    private static boolean mIsFabricInitialized = false;

    // 限制上报日志内容的最大长度
    private static int MAX_REPORT_LOG_LENGTH = 1500;

    public static void SetDebug(boolean debug)
    {
        if (debug)
        {
            Log.d(TAG, "SetDebug: " + true);
        }

        mDebug = debug;
    }

    /**
     * 初始化异常捕获和ANR监控
     *
     * @param context
     */
    public static void Init(Context context)
    {
        try
        {
            if (mIsFabricInitialized)
            {
                return;
            }

            if (mDebug)
            {
                Log.d(TAG, "Init, context: " + context + ", debug: " + mDebug);
            }

            ExceptionHandlerManager.SetDebug(mDebug);
            ExceptionHandlerManager.Install(context);

            ANRHandler.getInstance().setDebug(mDebug);
            ANRHandler.getInstance().install(context);

            mIsFabricInitialized = true;
        } catch (Throwable t)
        {
            mIsFabricInitialized = false;

            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "Init, Throwable: " + t.toString());
            }
        }
    }

    /**
     * 设置用户标识（仅输出日志）
     *
     * @param userIdentifier
     */
    public static void SetUserIdentifier(String userIdentifier)
    {
        try
        {
            if (mDebug)
            {
                Log.d(TAG, "SetUserIdentifier, identifier: " + userIdentifier);
            }
        } catch (Throwable t)
        {
            if (mDebug)
            {
                Log.e(TAG, "SetUserIdentifier, Throwable: " + t.toString());
            }
        }
    }

    /**
     * 设置用户名（仅输出日志）
     *
     * @param userName
     */
    public static void SetUserName(String userName)
    {
        try
        {
            if (mDebug)
            {
                Log.d(TAG, "SetUserName, name: " + userName);
            }
        } catch (Throwable t)
        {
            if (mDebug)
            {
                Log.e(TAG, "SetUserName, Throwable: " + t.toString());
            }
        }
    }

    /**
     * 设置用户Email（仅输出日志）
     *
     * @param email
     */
    public static void SetUserEmail(String email)
    {
        try
        {
            if (mDebug)
            {
                Log.d(TAG, "SetUserEmail, email: " + email);
            }
        } catch (Throwable t)
        {
            if (mDebug)
            {
                Log.e(TAG, "SetUserEmail, Throwable: " + t.toString());
            }
        }
    }

    /**
     * 获取未捕获到的异常，没有时获取ANR信息
     *
     * @param needEventFormat 传给异常处理和ANR处理的参数
     * @return 截取后的异常或ANR信息，都没有时为空字符串
     */
    public static String GetUncaughtException(boolean needEventFormat)
    {
        // The ANR info is queried only when this trace is null or empty.
        String exceptionTrace = ExceptionHandlerManager.GetUncaughtException(needEventFormat);
        if (exceptionTrace != null && !exceptionTrace.isEmpty())
        {
            String headerStr = "stackTrace: ";
            return cutLog(exceptionTrace, headerStr);
        }

        String anrTrace = ANRHandler.getInstance().getANRInfo(needEventFormat);
        if (anrTrace != null && !anrTrace.isEmpty())
        {
            String headerStr = "anrTrace: ";
            return cutLog(anrTrace, headerStr);
        }

        return "";
    }

    private static String cutLog(String log, String logHead)
    {
        // Null or empty input returns an empty string.
        if (TextUtils.isEmpty(log) || TextUtils.isEmpty(logHead))
        {
            return "";
        }

        // Starts at the header if it is found, else at 0, and keeps at most MAX_REPORT_LOG_LENGTH
        // characters. A 4000-character log with the header at 200 yields characters 200 to 1699; a
        // 300-character log without the header is returned whole.
        int beginPos = log.indexOf(logHead);
        if (beginPos == -1)
        {
            beginPos = 0;
        }

        int log_length = log.length();
        int end_pos = Math.min(beginPos + MAX_REPORT_LOG_LENGTH, log_length);
        return log.substring(beginPos, end_pos);
    }

    public static boolean useCrashlytics(){
        // Reads the module's enable state on each call; debug mode logs the result.
        boolean ret = CrashMgr.IsEnable();
        if (mDebug){
            Log.d(TAG, "useCrashlytics, ret:" + ret);
        }
        return ret;
    }

    /** Whether the GPM crash monitor is on (its enable flag, read by GPM.InitJava). */
    public static boolean useGPM(){
        boolean ret = GPM.IsEnable();
        if (mDebug){
            Log.d(TAG, "useGPM, ret:" + ret);
        }
        return ret;
    }

    // 空实现
    public static void CustomEvent(String key,HashMap dtCustomEvent)
    {
    }

    // 空实现
    public static void OnLowMemory(Context context, String typeName)
    {
    }

    // 空实现
    public static void SetLowMemoryReportEnabled(boolean enable)
    {
    }
}
