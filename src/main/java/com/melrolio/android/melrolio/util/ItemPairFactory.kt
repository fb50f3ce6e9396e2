/*
 * Combiner pairing two RxJava values in argument order.
 */
package com.melrolio.android.melrolio.util

import io.reactivex.functions.BiFunction

object ItemPairFactory : BiFunction<Any, Any, Pair<Any, Any>> {
    override fun apply(item1: Any, item2: Any) = item1 to item2
}
