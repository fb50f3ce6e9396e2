/*
 * Contract for a value that can be read directly or observed as an RxJava stream.
 */
package com.melrolio.android.melrolio.store2

import io.reactivex.Observable

interface ObservableValue<T> {
    val value: T
    fun observe(): Observable<T>
}
