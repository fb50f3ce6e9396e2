/*
 * Same pairing as AnyPairFactory, with parameters first and second.
 */
package com.melrolio.android.melrolio.util

import io.reactivex.functions.BiFunction

object ValuePairFactory : BiFunction<Any, Any, Pair<Any, Any>> {
    override fun apply(first: Any, second: Any) = first to second
}
