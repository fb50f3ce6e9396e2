/*
 * Adapts a Kotlin function to an RxJava Consumer, passing each accepted value straight through.
 */
package com.melrolio.android.melrolio.ui.activities.document

import io.reactivex.functions.Consumer

private class FunctionConsumerF(private val function: Function1<Any?, Unit>) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function.invoke(t)
    }
}
