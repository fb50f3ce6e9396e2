package com.melrolio.android.melrolio.ui.widget.browse

import io.reactivex.functions.Function

// Adapts a Kotlin function to an Rx Function.
internal class FunctionAdapter<T, R>(private val function : (T) -> R) : Function<T, R> {
    /**
     * The result is returned unchanged, and exceptions propagate to the Rx stream.
     */
    override fun apply(value: T): R {
        return function(value)
    }
}
