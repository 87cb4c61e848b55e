package com.bytedance.react.framework.player.depend;

import android.util.Log;

import com.bytedance.ttgame.gamelive.framework.depend.AlogDepend;

/**
 * The live SDK's log lines, written to Logcat at their own level.
 */
public class LogDepend implements AlogDepend {

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }
}
