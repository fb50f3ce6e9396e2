/*
 * Provides one shared, untyped bus for download results.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.EventBus
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

object DownloadResultBusModule {

    @Suppress("UNCHECKED_CAST")
    val module = DI.Module("downloadResultBusModule") {
        // Typed as Any, so subscribers receive every kind of object posted here and must filter or
        // cast it themselves.
        bind<EventBus<Any>>() with singleton { EventBus<Any>(PublishSubject.create()) }
    }

}
