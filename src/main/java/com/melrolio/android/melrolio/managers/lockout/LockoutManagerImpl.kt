package com.melrolio.android.melrolio.managers.lockout

import com.melrolio.android.melrolio.api.lockout.LockoutAPI
import com.melrolio.android.melrolio.api.rx.responseMapper
import com.melrolio.android.melrolio.managers.login.hierarchical.LockoutState
import com.melrolio.android.melrolio.models.lockout.DatedAppLockout
import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.melrolio.android.melrolio.store2.MutableValueStore
import com.melrolio.android.melrolio.util.ItemPairFactory
import com.melrolio.android.melrolio.util.ValuePairFactory
import io.reactivex.Single

internal class LockoutManagerImpl(
    private val buildConfigStore: BuildConfigStore,
    private val lockoutAPI: LockoutAPI,
    private val lockoutStore: MutableValueStore<DatedAppLockout>
) : LockoutManager {

    /**
     * Reads only the first emitted build config, so each subscription takes a fresh current value.
     */
    private val versionCode: Single<Int>
        get() = buildConfigStore
            .observable
            .firstOrError()
            .map { it.versionCode }

    // Uses the stored lockout while it was updated within the last week, otherwise fetches a fresh one.
    override fun getLockoutState(): Single<LockoutState> {
        // An empty store or a stale entry leaves the Maybe empty, which falls through to
        // refreshLockout.
        return lockoutStore
            .observable
            .firstElement()
            .filter { it.updatedInLastWeek }
            .zipWith(versionCode.toMaybe(), ItemPairFactory)
            .map { (lockout, buildVersionCode) ->
                lockout.toLockoutState(buildVersionCode)
            }
            .switchIfEmpty(refreshLockout())
    }

    override fun refreshLockout(): Single<LockoutState> {
        return lockoutAPI
            .appLockout()
            .map { it.responseMapper() }
            .map { it.appLockout.toDatedAppLockout() }
            .doOnSuccess { datedAppLockout -> lockoutStore.update(datedAppLockout) }
            .zipWith(versionCode, ValuePairFactory)
            .map { (lockout, buildVersionCode) ->
                lockout.toLockoutState(buildVersionCode)
            }
    }
}
