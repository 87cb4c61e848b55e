package com.bytedance.ttgame.perfsight

import org.json.JSONObject

/**
 * SDK entry point: init with a ValneRiaConfig, then start and stop a task per scene name, with
 * optional tags given as a JSONObject or a String; flush pushes current data and quit shuts the
 * SDK down.
 */
interface IValneRia {

    /**
     * current sdk app id
     */
    fun getAppId(): String

    /**
     * deviceId of current user
     */
    fun getDeviceId(): String

    /**
     * sdk init config
     */
    fun getConfig(): ValneRiaConfig?

    /**
     * valneria plugins config
     */
    fun getPlugins(): JSONObject?

    /**
     * sdk initialization, init valneria sdk
     */
    fun init(config: ValneRiaConfig)

    /**
     * start current valneria task according to current scene
     */
    fun start(scene: String)

    /**
     * start current valneria task according to current scene and tags
     */
    fun start(scene: String, tags: JSONObject?)

    /**
     * start current valneria task according to current scene and tags
     */
    fun start(scene: String, tags: String)

    /**
     * flush current data
     */
    fun flush()

    /**
     * stop current valneria task
     */
    fun stop(scene: String)

    /**
     * quit valneria sdk
     */
    fun quit()

    /**
     * update custom header
     */
    fun updateHeader(header: JSONObject?)
}
