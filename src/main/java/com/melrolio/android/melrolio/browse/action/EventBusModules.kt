/*
 * Gathers the app's event-bus modules into one module, so a container gains all those buses
 * through a single import.
 */
package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.globalEventModule
import org.kodein.di.DI

object EventBusModules {
    /**
     * All imported bindings share one container, so two of these modules binding the same type
     * would conflict.
     */
    val module = DI.Module("eventBusModules") {
        import(answerEventBusModule)
        import(browseEventModule)
        import(DocumentEventModule.module)
        import(DownloadProgressEventModule.module)
        import(DownloadResultBusModule.module)
        import(MediaPlaybackEventModule.module)
        import(AdditionalEventModule.module)
        import(directSubjectChangeEventModule)
        import(browseSearchEventBusModule)
        import(globalEventModule)
    }
}
