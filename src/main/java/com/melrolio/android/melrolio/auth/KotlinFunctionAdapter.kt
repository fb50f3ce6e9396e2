package com.melrolio.android.melrolio.auth

import io.reactivex.functions.Function

// Lets a Kotlin function be passed where RxJava expects its Function interface.
private class KotlinFunctionAdapter<TResult>(private val function: (Any?) -> TResult) : Function<Any, TResult> {
    /**
     * RxJava passes a non-null value, which goes to the function unchanged even though the
     * function also accepts null.
     */
    override fun apply(t: Any): TResult = function(t)
}
