/*
 * Registers a DI binding for a bus of AnswerBody values; since it is a provider, each injection
 * site gets its own PublishSubject and never sees posts made on another.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import io.reactivex.subjects.PublishSubject

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val answerEventBusModule = DI.Module("answerEventBusModule") {
    // A new bus is created on every lookup
    bind<EventBus<AnswerBody>>() with provider {
        EventBus<AnswerBody>(PublishSubject.create())
    }
}
