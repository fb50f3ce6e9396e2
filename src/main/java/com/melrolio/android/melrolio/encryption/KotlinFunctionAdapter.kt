package com.melrolio.android.melrolio.encryption

import io.reactivex.functions.Function

// Lets a Kotlin function be passed where RxJava expects a Function.
private class KotlinFunctionAdapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {

    /**
     * Passes the value straight through to the wrapped function.
     */
    override fun apply(o: Any): Any? {
        return function(o)
    }
}
