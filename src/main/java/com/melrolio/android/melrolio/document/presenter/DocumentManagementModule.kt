/*
 * Registers a Kodein module that binds DocumentManagementPresenter to a DocumentPresenter, which
 * the provider builds anew on every lookup. Six of its arguments are resolved by type and two come
 * from tagged bindings. DocumentManagementModule exposes this same module.
 */
package com.melrolio.android.melrolio.document.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val documentManagementPresenterModule = DI.Module(name = "documentManagementPresenterModule") {
    bind<DocumentManagementPresenter>() with provider {
        DocumentPresenter(
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(tag = "POWER_DMS_URL"),
            instance(tag = "POWER_DMS_PUBLIC_URL")
        )
    }
}

/**
 * The name DocumentManagementActivity asks for.
 */
object DocumentManagementModule {
    fun getPresenterModule(): DI.Module = documentManagementPresenterModule
}
