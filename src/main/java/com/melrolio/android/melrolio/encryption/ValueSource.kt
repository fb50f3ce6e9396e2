/*
 * Generic source that exposes its values as an Rx Observable.
 */
package com.melrolio.android.melrolio.encryption

import io.reactivex.Observable

interface ValueSource<out T> {
    fun observe(): Observable<out T>
}
