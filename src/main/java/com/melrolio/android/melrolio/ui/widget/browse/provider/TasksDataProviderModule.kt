/*
 * Binds a Kodein factory that takes a title and builds a new TaskBrowseProvider, with taskManager
 * resolved from the container and a new TaskSubjectUpdateHandler each time.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.ui.widget.browse.provider.process.TaskSubjectUpdateHandler
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val tasksDataProviderModule = DI.Module("tasksDataProviderModule") {
    bind<TaskBrowseProvider>() with factory { title: String ->
        TaskBrowseProvider(instance(), title, TaskSubjectUpdateHandler())
    }
}
