package com.bytedance.ttgame.glog.api;

/** The game log: init once with a GLogConfig, then log lines by level. */
public interface GLogApi {
    void init(GLogConfig config);

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);

    void w(String tag, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void e(String tag, Throwable tr);

    void log(int priority, String tag, String msg, Object obj);

    void header(int level, String tag, String header);

    void changeLevel(int level);

    void cloudCollect(String event, long ts, long duration);

    String getLogDirPath();
}
