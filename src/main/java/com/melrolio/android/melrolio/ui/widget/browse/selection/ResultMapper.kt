/*
 * Wraps a Kotlin lambda as an RxJava Function and returns the lambda's result unchanged.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection

import io.reactivex.functions.Function

private class ResultMapper(private val callback: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(t: Any) = callback.invoke(t)
}
