/*
 * Registers a singleton string bus backed by a BehaviorSubject, keyed by a tag.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.BehaviorEventBus
import io.reactivex.subjects.BehaviorSubject

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

val browseSearchEventBusModule = DI.Module("browseSearchEventBusModule") {
    // Injection must name this tag, because the binding is keyed by type and tag.
    bind<BehaviorEventBus<String>>("browseSearchEventBus") with singleton {
        // New subscribers immediately receive the latest posted string.
        BehaviorEventBus<String>(BehaviorSubject.create())
    }
}
