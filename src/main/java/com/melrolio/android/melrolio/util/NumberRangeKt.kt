/*
 * Pins a value into [min, max], so clampInt(15, 0, 10) is 10. If min exceeds max, low values get
 * min, and a Double NaN passes through unchanged.
 */
package com.melrolio.android.melrolio.util

fun clampDouble(value: Double, min: Double, max: Double): Double {
    return when {
        value < min -> min
        value > max -> max
        else -> value
    }
}

fun clampInt(value: Int, min: Int, max: Int): Int {
    return when {
        value < min -> min
        value > max -> max
        else -> value
    }
}
