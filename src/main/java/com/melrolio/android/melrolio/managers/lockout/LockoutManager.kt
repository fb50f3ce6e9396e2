/*
 * Declares two ways to obtain the app's LockoutState, each delivered as a single RxJava result.
 */
package com.melrolio.android.melrolio.managers.lockout

import com.melrolio.android.melrolio.managers.login.hierarchical.LockoutState
import io.reactivex.Single

internal interface LockoutManager {

    fun getLockoutState(): Single<LockoutState>

    fun refreshLockout(): Single<LockoutState>
}
