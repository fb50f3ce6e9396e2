/*
 * Adapts a shared tick observable to TaskCompletionSignal, passing each of its emissions through
 * unchanged.
 */
package com.melrolio.android.melrolio.encryption

import io.reactivex.Observable

internal class SecondTicker(private val oneSecondObservable: Observable<Unit>) : TaskCompletionSignal {

    override fun observeCompletion(): Observable<Unit> {
        return oneSecondObservable
    }
}
