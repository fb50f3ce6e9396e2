/*
 * Adapts a Kotlin function to an RxJava Consumer, so accept passes each value to that function.
 */
package com.melrolio.android.melrolio.ui.widget.distribution.document

import io.reactivex.functions.Consumer

internal class LambdaConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        function(t)
    }
}
