/*
 * Provides one shared bus for DocumentViewerEvent snapshots, backed by a BehaviorSubject that
 * keeps the most recent snapshot.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.BehaviorEventBus
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

object DocumentViewerEventModule {

    @Suppress("UNCHECKED_CAST")
    val module = DI.Module("documentViewerEventModule") {
        // Bound under the concrete BehaviorEventBus type, unlike the touch bus, so a request for
        // EventBus<DocumentViewerEvent> does not match this binding.
        bind<BehaviorEventBus<DocumentViewerEvent>>() with singleton {
            BehaviorEventBus<DocumentViewerEvent>(BehaviorSubject.create())
        }
    }

}

/** The module under the name the viewer's presenter modules import. */
val documentViewerEventModule get() = DocumentViewerEventModule.module
