/*
 * Operations a crash collector exposes to CrashMgr: debug flag, on/off switch, runtime tags,
 * device id and configuration.
 */
package com.welteren.crashlytics;

import android.app.Activity;

public interface ICrash {

    //设置是否debug
    void setDebug(boolean debug);

    //获取当前Crash采集开关是否打开
    boolean isEnable();

    //Crash采集开关设置
    void setEnable(boolean enable);

    //运行时添加用户标记
    void addTags(String tags);

    //获取Apm-DID
    String getDeviceId();

    //初始化配置参数
    void initConfig(Activity activity, String initConfig);

}
