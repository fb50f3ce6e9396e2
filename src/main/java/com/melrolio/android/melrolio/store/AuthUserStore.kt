/*
 * Holds the current AuthUser in an Rx subject and exposes it three ways: as a stream, as a
 * blocking read and as a write through onResult.
 */
package com.melrolio.android.melrolio.store

import com.melrolio.android.melrolio.models.ccmp.user.AuthUser
import com.melrolio.android.melrolio.store2.MutableValueStore
import io.reactivex.Observable
import io.reactivex.subjects.Subject

internal class AuthUserStore(private val userSubject: Subject<AuthUser>) : MutableValueStore<AuthUser> {

    override fun observe(): Observable<AuthUser> {
        return userSubject
    }

    /**
     * Blocks until the subject has an item. A seeded BehaviorSubject answers at once with its
     * latest item.
     */
    override val value: AuthUser
        get() = userSubject.blockingFirst()

    override fun onResult(result: AuthUser) {
        userSubject.onNext(result)
    }
}
