/*
 * Provides one shared bus for download progress, backed by a PublishSubject.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.EventBus
import io.reactivex.subjects.PublishSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

object DownloadProgressEventModule {

    @Suppress("UNCHECKED_CAST")
    val module = DI.Module("downloadProgressEventModule") {
        // A PublishSubject replays nothing, so a subscriber only sees progress emitted after it
        // subscribes; earlier ticks are lost.
        bind<EventBus<DownloadProgressEvent>>() with singleton {
            EventBus<DownloadProgressEvent>(PublishSubject.create())
        }
    }
}
