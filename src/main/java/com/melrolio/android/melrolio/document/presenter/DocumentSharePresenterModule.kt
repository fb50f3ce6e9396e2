/*
 * Binds DocumentSharePresenter to a new DocumentSharePresenterImpl per lookup, resolving the three
 * services by type and the two URLs by tag.
 */
package com.melrolio.android.melrolio.document.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val documentSharePresenterModule: DI.Module = DI.Module("documentSharePresenterModule") {
    bind<DocumentSharePresenter>() with provider {
        DocumentSharePresenterImpl(
            instance(),
            instance(),
            instance(),
            instance(tag = "POWER_DMS_URL"),
            instance(tag = "POWER_DMS_PUBLIC_URL")
        )
    }
}

/** What the share sheet imports: the module above. */
object DocumentSharePresenterModule {
    fun getModule() = documentSharePresenterModule
}
