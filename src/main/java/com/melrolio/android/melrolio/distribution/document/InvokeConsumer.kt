package com.melrolio.android.melrolio.distribution.document

import io.reactivex.functions.Consumer

// Adapts a Kotlin function to an Rx Consumer
class InvokeConsumer(private val function:(Any?)->Unit): Consumer<Any> {
    /**
     * Rx passes only non-null values here, yet the wrapped function accepts null as well.
     */
    override fun accept(value: Any) {
        function.invoke(value)
    }
}
