/*
 * Registers one shared bus for DocumentGestureEvent in a Kodein module, backed by a
 * BehaviorSubject, which keeps the latest value it received.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

object DocumentTouchEventModule {

    @Suppress("UNCHECKED_CAST")
    val module = DI.Module("documentTouchEventModule") {
        // Bound under the EventBus interface, so consumers must ask for
        // EventBus<DocumentGestureEvent>; singleton scope gives each container a single instance.
        bind<EventBus<DocumentGestureEvent>>() with singleton { BehaviorEventBus<DocumentGestureEvent>(BehaviorSubject.create()) }
    }

}

/** The module under the name the viewer's presenter modules import. */
val documentTouchEventModule get() = DocumentTouchEventModule.module
