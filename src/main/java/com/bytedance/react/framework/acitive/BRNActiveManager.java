/*
 * Defines three asynchronous calls that each return a list of bundle names through ResultCallback.
 */
package com.bytedance.react.framework.acitive;

/**
 * 活动资源更新管理类
 * <p>
 * 1、活动接口，用于获取活动相关的bundle；
 */
public interface BRNActiveManager {

    void getActivityBundle(ResultCallback resultCallback);

    void getActivityBundleV2(ResultCallback resultCallback);

    void getCommonBundle(ResultCallback resultCallback);
}
