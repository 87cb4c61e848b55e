/*
 * Completion callback for GumihoCalls: either a response with a status, or a throwable.
 */
package com.bytedance.ttgame.rn.network;

public interface Callback<T> {

    void onResponse(GumihoCalls<T> call, T response,int status);

    void onFailure(GumihoCalls<T> call, Throwable t);


}
