/*
 * Combines three Rx values into a Kotlin Triple through one shared Function3.
 */
package com.melrolio.android.melrolio.util

import io.reactivex.functions.Function3

object TripleCreator : Function3<Any, Any, Any, Triple<Any, Any, Any>> {

    override fun apply(t1: Any, t2: Any, t3: Any) = Triple(t1, t2, t3)

}
