package com.melrolio.android.melrolio.browse.action

import com.melrolio.android.melrolio.events.GlobalEventModules
import org.kodein.di.DI

object EventBusModules {
    /**
     * Gathers every event bus module in one place; importing a module twice, or binding the same
     * type twice, makes Kodein fail at build time.
     */
    val module = DI.Module("eventBusModules") {
        import(AnswerEventBusModules.module)
        import(BrowseEventBusModules.module)
        import(DocumentEventModule.module)
        import(DownloadProgressEventModule.module)
        import(DownloadResultBusModule.module)
        import(MediaPlaybackEventModule.module)
        import(AdditionalEventModule.module)
        import(DirectSubjectChangeEventModules.module)
        import(BrowseSearchEventBusModules.module)
        import(GlobalEventModules.module)
    }
}
