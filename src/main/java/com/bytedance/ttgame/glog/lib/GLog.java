package com.bytedance.ttgame.glog.lib;

/** The GLog to use: made with newInstance, then init with a GLogConfig. */
public class GLog extends GLogImpl {
    private GLog() {
    }

    public static GLog newInstance() {
        return new GLog();
    }
}
