/*
 * Registers one singleton event bus for BrowseAction values, shared by every injection.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.EventBus
import io.reactivex.subjects.PublishSubject

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

val browseEventModule = DI.Module("browseEventModule") {
    bind<EventBus<BrowseAction>>() with singleton {
        // A PublishSubject replays nothing, so subscribers receive only later posts.
        EventBus<BrowseAction>(PublishSubject.create())
    }
}
