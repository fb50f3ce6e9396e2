/*
 * Registers a singleton bus for DirectSubjectChangeEvent values, so every injection site posts to
 * and observes one stream; late subscribers get no replay.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.EventBus
import io.reactivex.subjects.PublishSubject

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

val directSubjectChangeEventModule = DI.Module("directSubjectChangeEventModule") {
    bind<EventBus<DirectSubjectChangeEvent>>() with singleton {
        EventBus<DirectSubjectChangeEvent>(PublishSubject.create())
    }
}
