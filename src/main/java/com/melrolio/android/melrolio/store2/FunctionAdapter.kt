/*
 * Lets a Kotlin lambda be passed where RxJava expects a Function.
 */
package com.melrolio.android.melrolio.store2

import io.reactivex.functions.Function

class FunctionAdapter(
    private val function: (Any?) -> Any
) : Function<Any?, Any> {
    override fun apply(t: Any): Any {
        return function(t)
    }
}
