/*
 * Resolves the app's LockoutState by pairing a DatedAppLockout with the build's version code. A
 * stored lockout is tried first, and each network refresh saves its result back into lockoutStore,
 * so later getLockoutState calls can reuse it.
 */
package com.melrolio.android.melrolio.managers.lockout

import com.melrolio.android.melrolio.api.lockout.LockoutAPI
import com.melrolio.android.melrolio.api.rx.responseMapper
import com.melrolio.android.melrolio.managers.login.hierarchical.LockoutState
import com.melrolio.android.melrolio.models.lockout.DatedAppLockout
import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.melrolio.android.melrolio.store2.MutableValueStore
import io.reactivex.rxkotlin.zipWith
import io.reactivex.Single

internal class LockoutManagerImpl(
    private val buildConfigStore: BuildConfigStore,
    private val lockoutAPI: LockoutAPI,
    private val lockoutStore: MutableValueStore<DatedAppLockout>
) : LockoutManager {

    /**
     * Re-reads the build config on each use and takes only its first emission; if the store emits
     * nothing, this Single fails.
     */
    private val versionCode: Single<Int>
        get() = buildConfigStore
            .observe()
            .firstOrError()
            .map { it.versionCode }

    // Uses the stored lockout while it was updated within the last week, otherwise fetches a fresh one.
    override fun getLockoutState(): Single<LockoutState> {
        // An empty store or a lockout older than a week leaves the Maybe empty, and switchIfEmpty
        // then falls back to refreshLockout.
        return lockoutStore
            .observe()
            .firstElement()
            .filter { it.getUpdatedInLastWeek() }
            .zipWith(versionCode.toMaybe())
            .map { (lockout, buildVersionCode) ->
                lockout.toLockoutState(buildVersionCode)
            }
            .switchIfEmpty(refreshLockout())
    }

    override fun refreshLockout(): Single<LockoutState> {
        // The store is written in doOnSuccess, before the version code is zipped in, so the
        // fetched lockout is kept even if reading the version code fails.
        return lockoutAPI
            .appLockout()
            .map { responseMapper(it) }
            .map { it.appLockout.toDatedAppLockout() }
            .doOnSuccess { datedAppLockout -> lockoutStore.onResult(datedAppLockout) }
            .zipWith(versionCode)
            .map { (lockout, buildVersionCode) ->
                lockout.toLockoutState(buildVersionCode)
            }
    }
}
