/*
 * Generic API envelope; isSuccess treats only code 0 as success, not HTTP 200.
 */
package com.bytedance.ttgame.gamelive.framework.network

data class BaseResponse<T>(
    val code: Int,
    val data: T,
    val message: String
) {
    fun isSuccess(): Boolean {
        return code == 0
    }
}
