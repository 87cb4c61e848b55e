/*
 * Contract for handing back the ConsumerResult of consuming a message.
 */
package com.monitor.cloudmessage.callback;

import com.monitor.cloudmessage.entity.ConsumerResult;

/**
 * 消费结果
 */
public interface ConsumerResultCallback {
    ConsumerResult getConsumerResult();
}
