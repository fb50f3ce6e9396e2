/*
 * Wires ManageProviderPresenter into Kodein DI and exposes the module through an object for
 * callers that fetch it with getModule().
 */
package com.melrolio.android.melrolio.contenthub.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val contentHubManageProviderPresenterModule = DI.Module("contentHubManageProviderPresenterModule") {
    bind<ManageProviderPresenter>() with provider {
        ManageProviderPresenterImpl(instance())
    }
}

/** What the manage-provider screen imports: the module above. */
object ManageProviderPresenterModule {
    /**
     * This returns the same top-level module value on every call rather than building a new
     * module.
     */
    fun getModule() = contentHubManageProviderPresenterModule
}
