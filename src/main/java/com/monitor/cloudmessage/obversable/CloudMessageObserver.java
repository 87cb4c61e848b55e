/*
 * Receives a CloudMessage through obverseCloudMessage and answers with a boolean.
 */
package com.monitor.cloudmessage.obversable;

import com.monitor.cloudmessage.entity.CloudMessage;

/**
 * 云消息通知观察者
 */
public interface CloudMessageObserver {

    boolean obverseCloudMessage(CloudMessage cloudMessage);
}
