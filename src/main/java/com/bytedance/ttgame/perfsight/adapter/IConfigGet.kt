package com.bytedance.ttgame.perfsight.adapter

/**
 * May return null, so callers must handle missing configuration.
 */
interface IConfigGet {
    /**
     * @Description obtain the configuration information to control valneria module behavior
     */
    fun request(): ConfigProtocol?
}
