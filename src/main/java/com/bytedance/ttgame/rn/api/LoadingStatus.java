/*
 * Integer codes for a download's state: not started, in progress, succeeded or failed.
 */
package com.bytedance.ttgame.rn.api;

public class LoadingStatus {
    public static final int LoadingNotStart = 0;//未开始下载
    public static final int Loading = 1;//正在下载中
    public static final int LoadingSUCCESS = 2;//下载完成
    public static final int LoadingFail = 3;//下载失败
}
