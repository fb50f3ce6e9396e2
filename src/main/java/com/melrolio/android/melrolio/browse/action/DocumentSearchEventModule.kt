/*
 * Binds one EventBus per DI container for search events over a PublishSubject, so, unlike the
 * reflow and requirement buses, a subscriber receives only events emitted after it subscribes.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.EventBus
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

object DocumentSearchEventModule {
    val module = DI.Module("documentSearchEventModule") {
        bind<EventBus<DocumentSearchEvent>>() with singleton {
            val subject = PublishSubject.create<DocumentSearchEvent>()

            EventBus(subject)
        }
    }
}

/** The module under the name the viewer's presenter modules import. */
val documentSearchEventModule get() = DocumentSearchEventModule.module
