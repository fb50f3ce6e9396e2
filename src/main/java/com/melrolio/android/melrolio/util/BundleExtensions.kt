/*
 * Stores enums in a Bundle by ordinal and pairs a non-null bundle with a Gson.
 */
package com.melrolio.android.melrolio.util

import android.os.Bundle
import com.google.gson.Gson

inline fun <reified T : Enum<T>> Bundle.getEnum(key: String, values: Array<T>): T =
        values[getInt(key)]

inline fun <reified T : Enum<T>> Bundle.putEnum(key: String, enum: T) =
        putInt(key, enum.ordinal)

fun Bundle?.pairWithGson(gson: Gson): Pair<Bundle, Gson> {
    check(this != null) { "Unexpected null bundle." }
    return this to gson
}
