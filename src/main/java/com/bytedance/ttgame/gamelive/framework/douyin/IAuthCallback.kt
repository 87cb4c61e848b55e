/*
 * Receives the result of a Douyin authorization: a token on success, otherwise the error.
 */
package com.bytedance.ttgame.gamelive.framework.douyin

interface IAuthCallback {
    fun onSuccess(token: String)
    fun onFailed(throwable: Throwable)
}
