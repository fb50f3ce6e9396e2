/*
 * Same pairing as AnyPairFactory, with parameters t1 and t2.
 */
package com.melrolio.android.melrolio.util

import io.reactivex.functions.BiFunction

object ObjectPairFactory : BiFunction<Any, Any, Pair<Any, Any>> {
    override fun apply(t1: Any, t2: Any) = t1 to t2
}
