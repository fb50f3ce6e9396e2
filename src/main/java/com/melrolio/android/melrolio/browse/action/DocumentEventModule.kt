/*
 * Registers document events with Kodein DI: a single PublishSubject under a string tag and an
 * EventBus over it, so subscribers see only events emitted after they subscribe.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.EventBus
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

object DocumentEventModule {
    val module = DI.Module("documentEventModule") {
        // The tag here must match the tagged lookup below, or that lookup finds no binding.
        bind<Subject<DocumentEvent>>(tag = "DOCUMENT_EVENT_SUBJECT") with singleton {
            PublishSubject.create<DocumentEvent>()
        }
        // A provider makes a new EventBus on each lookup, but every one wraps the same singleton
        // subject, so they all share one stream.
        bind<EventBus<DocumentEvent>>() with provider {
            EventBus(instance<Subject<DocumentEvent>>(tag = "DOCUMENT_EVENT_SUBJECT"))
        }
    }
}
