/*
 * Receives the outcome of a bridge call and any message it returns.
 */
package com.bytedance.ttgame.gamelive.player.webview.bridge

interface JsbCallback {

    /**
     * 回调jsb调用结果
     */
    fun onJsbResult(result: Boolean)

    /**
     * 回调jsb消息
     */
    fun onJsbMessage(jsbMessage: String?)

}
