/*
 * Adapts a Kotlin function to RxJava's Consumer, passing each accepted value straight to it.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Any) -> Unit) : Consumer<Any> {
    override fun accept(t: Any) {
        function(t)
    }
}
