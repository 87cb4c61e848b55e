/*
 * Receives the init outcome: all, downloaded and not-downloaded resources on success, or an error
 * code and message.
 */
package com.bytedance.hades.tgrp.api;

/**
 * 初始化结果回调
 */

public interface TGRPInitListener {
     void onInitSuccess(ResInfo[] resInfos, ResInfo[] downloadedResInfos, ResInfo[] notDownloadedResInfos);
     void onInitFail(int errorCode, String errorMsg);
}
