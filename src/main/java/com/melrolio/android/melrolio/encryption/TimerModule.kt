/*
 * Provides one shared per-second stream and builds a fresh SecondTicker over it for each
 * TaskCompletionSignal lookup.
 */
package com.melrolio.android.melrolio.encryption

import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val timerManagerModule = DI.Module("timerManagerModule") {

    // Emits once per second, starting immediately
    bind<Observable<Unit>>() with singleton {
        // share() makes all subscribers use one timer, so a late subscriber joins mid-count and
        // misses the initial tick.
        Observable.interval(0L, 1L, TimeUnit.SECONDS).map { }.share()
    }

    bind<TaskCompletionSignal>() with provider {
        SecondTicker(instance())
    }
}
