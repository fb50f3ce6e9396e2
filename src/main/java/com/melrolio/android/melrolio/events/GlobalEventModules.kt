/*
 * Registers one app-wide singleton bus for UserEvent values, so every injected listener shares one
 * PublishSubject stream.
 */
package com.melrolio.android.melrolio.events

import io.reactivex.subjects.PublishSubject

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

val globalEventModule = DI.Module("globalEventModule") {
    bind<EventBus<UserEvent>>() with singleton {
        EventBus<UserEvent>(PublishSubject.create())
    }
}
