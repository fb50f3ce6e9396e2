package com.melrolio.android.melrolio.ui.document.requirement

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to an Rx [Consumer].
 */
internal class FunctionConsumer<T>(private val callback: (T) -> Unit): Consumer<T> {
    /**
     * Every value is passed straight to the callback, so an exception it throws reaches the Rx
     * stream as an error.
     */
    override fun accept(t: T) {
        callback.invoke(t)
    }
}
