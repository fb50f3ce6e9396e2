/*
 * Declares one method returning an RxJava Observable of Unit signals.
 */
package com.melrolio.android.melrolio.encryption

interface TaskCompletionSignal {
    fun observeCompletion(): io.reactivex.Observable<Unit>
}
