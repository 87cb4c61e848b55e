/*
 * Abstract entry point for a download service: static calls forward to TGRPServiceImpl, which
 * receives the dependency object through init and supplies the instance, while abstract methods
 * hand out and release TGRPDownloader objects per context and key, and set the log level and
 * global speed limits in kb/s.
 */
package com.bytedance.hades.tgrp.api;

import android.content.Context;

import com.bytedance.hades.tgrp.impl.TGRPServiceImpl;

public abstract class TGRPService {
    /**
     * 初始化
     */
    public static void init(TGRPDepend depend) {
        // Delegates entirely to the implementation class, since this class holds no state of its
        // own.
        TGRPServiceImpl.init(depend);
    }

    public static TGRPService getInstance() {
        // Returns whatever the implementation supplies, typed as this abstract class.
        return TGRPServiceImpl.getInstance();
    }

    /**
     * 获取下载实例
     */
    public abstract TGRPDownloader obtain(Context context, String key);

    /**
     * 获取下载实例
     */
    public abstract TGRPDownloader obtain(Context context, String key, String basicDir);

    /**
     * 获取下载实例
     */
    public abstract TGRPDownloader obtain(Context context, String key, String basicDir, String extraDir);

    /**
     * 释放下载实例
     */
    public abstract void release(TGRPDownloader downloader);

    /**
     * 设置日志等级
     */
    public abstract void setLogLevel(int logLevel);

    /**
     * 设置全局的下载网速限制
     *
     * @param throttleNetSpeed 下载网速限制，单位kb/s, 建议值：1024。 0或负数时不限速
     */
    public abstract void setGlobalThrottleSpeed(int throttleNetSpeed);

    /**
     * 设置全局的下载网速限制
     *
     * @param throttleNetSpeed 下载网速限制，单位kb/s, 建议值：1024。 0或负数时不限速
     * @param interval         通过reportSize累加速度的时间间隔
     */
    public abstract void setGlobalThrottleSpeed(int throttleNetSpeed, int interval, boolean throttleCellular);
}
