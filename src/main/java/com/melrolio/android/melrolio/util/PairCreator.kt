/*
 * Zips two Rx values into a Kotlin Pair through one shared BiFunction.
 */
package com.melrolio.android.melrolio.util

import io.reactivex.functions.BiFunction

object PairCreator : BiFunction<Any, Any, Pair<Any, Any>> {

    override fun apply(t1: Any, t2: Any) = t1 to t2

}
