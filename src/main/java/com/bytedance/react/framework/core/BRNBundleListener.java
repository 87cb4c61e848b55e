/*
 * Defines a listener that reports bundle loading success or a failure message.
 */
package com.bytedance.react.framework.core;

/**
 * bundle的加载监听类
 */
public interface BRNBundleListener {

    void onSuccess();

    void onFailed(String msg);
}
