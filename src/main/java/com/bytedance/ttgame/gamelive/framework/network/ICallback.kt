package com.bytedance.ttgame.gamelive.framework.network

/**
 * Raw transport result, before any status check or body conversion.
 */
interface ICallback {

    fun onSuccess(response: HttpResponse)

    /**
     * @param code the error code
     * @param message the error msg
     */
    fun onFail(code: Int, message: String)
}
