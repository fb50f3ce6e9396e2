package com.melrolio.android.melrolio.ui.widget.browse

import io.reactivex.functions.Consumer

/**
 * Implementation of the @see [Consumer] interface as a thin wrapper around a function.
 */
internal class LambdaConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {
    /**
     * Delegates each emitted item straight to the wrapped function, so any exception it throws
     * reaches the caller of accept.
     */
    override fun accept(t: T) = function(t)
}
