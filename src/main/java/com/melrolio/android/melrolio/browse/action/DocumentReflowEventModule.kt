/*
 * Binds one EventBus per DI container for reflow events, backed by a BehaviorSubject, so a late
 * subscriber first receives the most recent reflow event, such as the last text size change.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

object DocumentReflowEventModule {
    val module = DI.Module("documentReflowEventModule") {
        // A singleton binding, so every lookup in the same container returns this same bus.
        bind<EventBus<ReflowEvent>>() with singleton {
            val subject = BehaviorSubject.create<ReflowEvent>()

            BehaviorEventBus(subject)
        }
    }
}

/** The module under the name the viewer's presenter modules import. */
val documentReflowEventModule get() = DocumentReflowEventModule.module
