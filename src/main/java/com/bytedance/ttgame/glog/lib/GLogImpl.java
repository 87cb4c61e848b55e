/*
 * Maps the GLogApi calls onto static methods of a_2. init configures that backend once from a
 * GLogConfig and sets isInit; until then log and header print a fixed hint to the Android log and
 * drop the message. The level-named methods all funnel into log, which picks the a_2 call by
 * priority and by whether a Throwable came with it.
 */
package com.bytedance.ttgame.glog.lib;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ttgame.glog.api.GLogApi;
import com.bytedance.ttgame.glog.api.GLogConfig;
import com.ss.android.agilelogger.b_2;
import com.ss.android.agilelogger.utils.a_2;

abstract class GLogImpl implements GLogApi {
    protected static final String TAG = "GLog";

    private final String initTips = "----- Please initialize GLog first. -----";
    /**
     * Makes init run only once and gates log and header; changeLevel and getLogDirPath do not
     * check it.
     */
    private boolean isInit = false;

    protected String logDirPath;

    @Override
    public void init(GLogConfig config) {
        if (isInit) {
            return;
        }
        String logPath = config.getLogDirPath();
        // A null or empty configured path falls back to the default directory that the utils
        // a_2.getDefaultLogDir derives from the context, so logDirPath ends up holding an absolute
        // path.
        if (TextUtils.isEmpty(logPath)) {
            logPath = a_2.getDefaultLogDir(config.getContext()).getAbsolutePath();
        }
        this.logDirPath = logPath;
        com.ss.android.agilelogger.a_2.init(new b_2.a_2(config.getContext())
                .setEncrypt(config.isEncrypt())
                .setPubKey(config.getPubKey())
                .setLevel(config.getLevel())
                .setLogDirPath(logPath)
                .build());

        com.ss.android.agilelogger.a_2.setDebug(config.isDebug());
        // Set last, so if any call above throws the flag stays false and a later init tries again.
        isInit = true;
    }


    @Override
    public void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    @Override
    public void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    @Override
    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    @Override
    public void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    @Override
    public void w(String tag, Throwable tr) {
        log(Log.WARN, tag, null, tr);
    }

    @Override
    public void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    @Override
    public void e(String tag, Throwable tr) {
        log(Log.ERROR, tag, null, tr);
    }


    /**
     * Any priority outside VERBOSE, DEBUG, INFO, WARN and ERROR, such as Log.ASSERT, matches no
     * branch and is dropped; obj is used only when it is a Throwable and only for WARN and ERROR.
     */
    @Override
    public void log(int priority, String tag, String msg, Object obj) {
        if (!isInit) {
            Log.d(TAG, initTips);
            return;
        }

        if (priority == Log.VERBOSE) {
            com.ss.android.agilelogger.a_2.v(tag, msg);
        } else if (priority == Log.DEBUG) {
            com.ss.android.agilelogger.a_2.d(tag, msg);
        } else if (priority == Log.INFO) {
            com.ss.android.agilelogger.a_2.i(tag, msg);
        } else if (priority == Log.WARN) {
            if (obj instanceof Throwable) {
                // With a Throwable, a null or empty msg selects the two-argument form; for example
                // w(tag, tr) arrives with msg null and calls a_2.w(tag, tr), while w(tag, "x", tr)
                // uses the three-argument form.
                if (TextUtils.isEmpty(msg)) {
                    com.ss.android.agilelogger.a_2.w(tag, (Throwable) obj);
                } else {
                    com.ss.android.agilelogger.a_2.w(tag, msg, (Throwable) obj);
                }
            } else {
                com.ss.android.agilelogger.a_2.w(tag, msg);
            }
        } else if (priority == Log.ERROR) {
            if (obj instanceof Throwable) {
                if (TextUtils.isEmpty(msg)) {
                    com.ss.android.agilelogger.a_2.e(tag, (Throwable) obj);
                } else {
                    com.ss.android.agilelogger.a_2.e(tag, msg, (Throwable) obj);
                }
            } else {
                com.ss.android.agilelogger.a_2.e(tag, msg);
            }
        }
    }

    @Override
    public void header(int level, String tag, String header) {
        if (!isInit) {
            Log.d(TAG, initTips);
            return;
        }
        com.ss.android.agilelogger.a_2.header(level, tag, header);
    }

    @Override
    public void changeLevel(int level) {
        // Passed straight through without the init check that log and header make.
        com.ss.android.agilelogger.a_2.changeLevel(level);
    }

    @Override
    public void cloudCollect(String event, long ts, long duration) {
    }

    @Override
    public String getLogDirPath() {
        return logDirPath;
    }

}
