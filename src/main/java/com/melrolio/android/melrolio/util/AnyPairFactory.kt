/*
 * RxJava combiner that pairs two values, first argument first.
 */
package com.melrolio.android.melrolio.util

import io.reactivex.functions.BiFunction

object AnyPairFactory : BiFunction<Any, Any, Pair<Any, Any>> {
    override fun apply(a: Any, b: Any) = a to b
}
