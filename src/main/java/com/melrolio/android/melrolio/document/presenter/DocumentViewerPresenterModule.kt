/*
 * Binds FolderManagementPresenter to a new DocumentViewerPresenter on each lookup, with its
 * download cache and viewer bus resolved by type.
 */
package com.melrolio.android.melrolio.document.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val documentViewerPresenterModule = DI.Module("documentViewerPresenterModule") {
    bind<FolderManagementPresenter>() with provider {
        DocumentViewerPresenter(
            instance(),
            instance()
        )
    }
}
