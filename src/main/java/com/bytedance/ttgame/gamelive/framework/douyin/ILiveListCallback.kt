/*
 * Receives one page of live rooms with a flag for more pages, otherwise the error.
 */
package com.bytedance.ttgame.gamelive.framework.douyin

interface ILiveListCallback {
    fun onSuccess(hasMore: Boolean, liveList: List<LiveRoom>)
    fun onFailure(throwable: Throwable)
}
