package com.bytedance.ttgame.gamelive.framework.network

/**
 * HttpClient calls these only on the main thread.
 */
interface IHttpCallback<T> {

    fun onSuccess(data: T)

    /**
     * @param code the error code
     * @param msg the error msg
     */
    fun onFailure(code: Int, msg: String?)
}
