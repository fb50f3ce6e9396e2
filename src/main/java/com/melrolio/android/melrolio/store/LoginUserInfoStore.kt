/*
 * Stores the latest LoginUserInfo in an Rx subject. onResult publishes a value that current
 * subscribers of observe receive, and that later reads of value return when the subject replays
 * its latest item.
 */
package com.melrolio.android.melrolio.store

import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.store2.MutableValueStore
import io.reactivex.Observable
import io.reactivex.subjects.Subject

internal class LoginUserInfoStore(private val loginUserInfoSubject: Subject<LoginUserInfo>) : MutableValueStore<LoginUserInfo> {

    override fun observe(): Observable<LoginUserInfo> {
        return loginUserInfoSubject
    }

    override val value: LoginUserInfo
        get() = loginUserInfoSubject.blockingFirst()

    /**
     * Rx ignores onNext once the subject has completed or errored, so updates stop after
     * termination.
     */
    override fun onResult(result: LoginUserInfo) {
        loginUserInfoSubject.onNext(result)
    }
}
