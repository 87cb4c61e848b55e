package com.bytedance.ttgame.perfsight.core

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Rounds to two decimal places, half up: 1.945 gives 1.95.
 */
fun twoDigit(value: Double): Double {
    if (value.isNaN() || value.isInfinite()) {
        return value
    }
    return BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()
}
