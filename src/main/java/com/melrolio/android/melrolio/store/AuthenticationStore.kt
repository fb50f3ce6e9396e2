/*
 * Holds the current AuthenticationState in an Rx subject. Observers subscribe to the subject
 * itself, onResult pushes a new state, and value reads the first item the subject gives.
 */
package com.melrolio.android.melrolio.store

import com.melrolio.android.melrolio.auth.AuthenticationState
import com.melrolio.android.melrolio.store2.MutableValueStore
import io.reactivex.Observable
import io.reactivex.subjects.Subject

internal class AuthenticationStore(private val subject: Subject<AuthenticationState>) : MutableValueStore<AuthenticationState> {

    override fun observe(): Observable<AuthenticationState> {
        return subject
    }

    /**
     * With a BehaviorSubject this is the latest state. A subject holding no item would block the
     * caller.
     */
    override val value: AuthenticationState
        get() = subject.blockingFirst()

    override fun onResult(result: AuthenticationState) {
        subject.onNext(result)
    }
}
