package com.bytedance.ttgame.perfsight.core

import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONObject

/**
 * Rounds to two decimal places, half up: 1.945 gives 1.95.
 */
fun twoDigit(value: Double): Double {
    if (value.isNaN() || value.isInfinite()) {
        return value
    }
    return BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()
}

/**
 * Copies each key of from into to, replacing what to holds under that key.
 */
fun merge(to: JSONObject, from: JSONObject) {
    val keys = from.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        to.put(key, from.opt(key))
    }
}
