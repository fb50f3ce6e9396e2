package com.melrolio.android.melrolio.encryption

import io.reactivex.functions.Function

// Lets a Kotlin function be passed where RxJava expects a Function.
private class LambdaFunctionAdapter(private val function: (Any?) -> Any?): Function<Any?, Any?> {
    /**
     * Same pass-through as the other adapter.
     */
    override fun apply(o: Any): Any? {
        return function(o)
    }
}
