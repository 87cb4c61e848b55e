package com.bytedance.ttgame.gamelive.framework

import android.util.Log
import com.bytedance.ttgame.gamelive.framework.depend.AlogDepend

/**
 * Logger that prints to Logcat in debug mode and otherwise forwards to the configured [AlogDepend]
 */
object AlogLogger: AlogDepend {

    private const val LOG_TAG = "Alogger";

    /**
     * Checked before the depend on every call; while true nothing is forwarded to the depend.
     */
    private var debugEnabled = false
    private var alogDepend: AlogDepend? = null

    fun setDebugEnabled(isDebugEnabled: Boolean) {
        debugEnabled = isDebugEnabled
    }

    /**
     * Alog logger
     * @param alogClass clazz extends [AlogDepend] these will instantiated with no constructor
     */
    fun setAlogDependClass(alogClass: Class<out AlogDepend>?) {
        // A null class leaves any previously set depend in place.
        alogClass ?: run {
            return
        }
        // newInstance needs an accessible no-arg constructor; on failure the previous depend is
        // kept and only a warning is logged.
        try {
            alogDepend = alogClass.newInstance();
        } catch (err: Throwable) {
            Log.w(LOG_TAG, "setAlogDepend fail", err);
        }
    }

    override fun verbose(tag: String, msg: String) {
        if (debugEnabled) {
            Log.v(tag, msg);
            return;
        }
        // With debug off and no depend set, the message is dropped.
        alogDepend?.verbose(tag, msg);
    }

    override fun info(tag: String, msg: String) {
        if (debugEnabled) {
            Log.i(tag, msg);
            return;
        }
        alogDepend?.info(tag, msg);
    }

    override fun debug(tag: String, msg: String) {
        if (debugEnabled) {
            Log.d(tag, msg);
            return;
        }
        alogDepend?.debug(tag, msg);
    }

    override fun error(tag: String, msg: String, tr: Throwable?) {
        if (debugEnabled) {
            Log.e(tag, msg, tr);
            return;
        }
        // Logcat output outside debug mode only happens when a depend is set
        alogDepend?.let {
            // The depend receives the call before the Logcat line is written.
            it.error(tag, msg, tr);
            Log.e(tag, msg, tr);
        }
    }

    override fun warn(tag: String, msg: String, tr: Throwable?) {
        if (debugEnabled) {
            Log.w(tag, msg, tr);
            return;
        }
        // Logcat output outside debug mode only happens when a depend is set
        alogDepend?.let {
            it.warn(tag, msg, tr);
            Log.w(tag, msg, tr);
        }
    }
}
