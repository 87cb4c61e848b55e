/*
 * A cancellable, cloneable asynchronous call that reports its outcome through a Callback once
 * enqueued.
 */
package com.bytedance.ttgame.rn.network;

public interface GumihoCalls<T> extends Cloneable {

    boolean isExecuted();

    void cancel();

    boolean isCanceled();

    void enqueue(Callback<T> callback);

}
