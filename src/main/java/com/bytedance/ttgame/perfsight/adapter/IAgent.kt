package com.bytedance.ttgame.perfsight.adapter

import android.util.ArrayMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Callers must handle the JSONException that getDataBeforeEnd may throw. getCacheData fills a map
 * it is given instead of returning one. sampleData receives the interval and may return null.
 */
interface IAgent {
    /**
     * @Description get the name and report type
     */
    fun getName(): String?

    /**
     * @Description return the Data after the end of a round
     */
    @Throws(JSONException::class)
    fun getDataBeforeEnd(): JSONObject?

    /**
     * @Description on every round start
     */
    fun onStart()

    /**
     * @Description on every round stop
     * @param  cost round time
     */
    fun onStop(cost: Long)

    /**
     * @Description use the result that will be collect with the upload package
     */
    fun getCacheData(cache: ArrayMap<String, Double>?)

    /**
     * @Description get the result of a round of collection
     */
    fun sampleData(interval: Int): ArrayMap<String, Double>?
}
