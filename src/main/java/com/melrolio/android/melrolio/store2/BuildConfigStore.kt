/*
 * Exposes one fixed BuildConfig as an ObservableValue; observe emits it once and then completes,
 * since the value never changes.
 */
package com.melrolio.android.melrolio.store2

import io.reactivex.Observable

class BuildConfigStore(val buildConfig: BuildConfig = BuildConfig()) :
    ObservableValue<BuildConfig> {
    override val value: BuildConfig
        get() = buildConfig

    override fun observe(): Observable<BuildConfig> = Observable.just(buildConfig)
}
