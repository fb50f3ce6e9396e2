package com.melrolio.android.melrolio.ui.widget.browse

import io.reactivex.functions.Consumer

// Adapts a Kotlin function to an Rx Consumer.
internal class ConsumerAdapter<T>(private val function : (T) -> Unit) : Consumer<T> {
    /**
     * Exceptions thrown by the function pass through to the Rx caller.
     */
    override fun accept(value: T) {
        function(value)
    }
}
