/*
 * Binds one EventBus per DI container for requirement events, backed by a BehaviorSubject, so a
 * late subscriber first receives the latest requirement event, for example RequirementsLoaded if
 * that was the last one emitted.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

object DocumentRequirementEventModule {
    val module = DI.Module("documentRequirementEventModule") {
        bind<EventBus<DocumentRequirementEvent>>() with singleton {
            val subject = BehaviorSubject.create<DocumentRequirementEvent>()

            BehaviorEventBus(subject)
        }
    }
}

/** The module under the name the viewer's presenter modules import. */
val documentRequirementEventModule get() = DocumentRequirementEventModule.module
