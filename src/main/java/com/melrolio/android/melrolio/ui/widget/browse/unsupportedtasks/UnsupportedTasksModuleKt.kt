/*
 * Declares a Kodein module that imports the unsupported-tasks provider and task modules and binds
 * UnsupportedTasksViewPresenter as a provider, so each lookup builds a new
 * UnsupportedTasksViewPresenterImpl around a NavMapRegistry resolved from the container.
 */
package com.melrolio.android.melrolio.ui.widget.browse.unsupportedtasks

import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import com.melrolio.android.melrolio.ui.widget.browse.provider.unsupportedTasksProviderModule
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

internal val module = DI.Module(
        name = "unsupportedTasksViewPresenterModule",
        init = {
            import(unsupportedTasksProviderModule)
            import(unsupportedTasksModule)

            bind<UnsupportedTasksViewPresenter>() with provider {
                val model: NavMapRegistry = instance()

                UnsupportedTasksViewPresenterImpl(model)
            }
        }
)
