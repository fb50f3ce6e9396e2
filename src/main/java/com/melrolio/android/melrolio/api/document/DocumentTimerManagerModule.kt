/*
 * Registers the shared one-second ticker and the file view tracker that receives it.
 */
package com.melrolio.android.melrolio.api.document

import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val documentTimerManagerModule = DI.Module("documentTimerManagerModule") {
    // A single shared ticker that emits once per second
    bind<Observable<Unit>>(tag = "one_second_observable") with singleton {
        // Emits at once, then every second; map {} turns each count into Unit, and share() gives
        // all subscribers one timer, which restarts when every subscriber has left and a new one
        // arrives.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .map {}
            .share()
    }

    bind<DocumentFileViewTracker>() with provider {
        // Built anew on each lookup, with the API taken by type and the ticker by its tag.
        DocumentFileViewTrackerImpl(
            instance(),
            instance(tag = "one_second_observable")
        )
    }
}
