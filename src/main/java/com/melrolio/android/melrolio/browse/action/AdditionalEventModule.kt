/*
 * Binds one shared event bus for distribution-screen events; every presenter that resolves it gets
 * the same instance.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.EventBus
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

/**
 * The event bus of the distribution screen, shared by its presenters.
 */
object AdditionalEventModule {
    val module = DI.Module("additionalEventModule") {
        bind<EventBus<SecurityDistributionEvent>>() with singleton {
            // A PublishSubject gives each subscriber only the events posted after it subscribes;
            // nothing is replayed to late subscribers.
            EventBus<SecurityDistributionEvent>(PublishSubject.create())
        }
    }
}
