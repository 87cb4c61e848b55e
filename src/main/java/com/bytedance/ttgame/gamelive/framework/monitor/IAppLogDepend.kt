package com.bytedance.ttgame.gamelive.framework.monitor

import org.json.JSONObject

/**
 * 上报sdk的基本信息的接口，在发送直播事件打点时需要
 * 宿主进行实现
 */
interface IAppLogDepend {
    /**
     * 渠道名
     */
    val channel: String

    /**
     * Did，Device Id，标示设备的一个id
     */
    val did: String

    /**
     * 应用的Aid
     */
    val aid: String

    /**
     * AppLog的installId
     */
    val installId:String
    /**
     * v3事件上报
     */
    fun onEventV3(event: String, params: JSONObject)
}
