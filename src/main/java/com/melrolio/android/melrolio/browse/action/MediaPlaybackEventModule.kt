/*
 * Provides one shared bus carrying MediaPlaybackEventType values, backed by a PublishSubject.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.EventBus
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

object MediaPlaybackEventModule {

    @Suppress("UNCHECKED_CAST")
    val module = DI.Module("mediaPlaybackEventModule") {
        bind<EventBus<MediaPlaybackEventType>>() with singleton {
            // With a PublishSubject, a listener that subscribes late misses any playback events
            // already sent.
            EventBus<MediaPlaybackEventType>(PublishSubject.create())
        }
    }
}
