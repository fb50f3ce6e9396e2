/*
 * Wraps a Kotlin lambda as an RxJava Consumer and discards the lambda's result.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection

import io.reactivex.functions.Consumer

private class ResultConsumer(private val callback: (Any?) -> Any) : Consumer<Any?> {
    override fun accept(t: Any?) {
        callback.invoke(t)
    }
}
