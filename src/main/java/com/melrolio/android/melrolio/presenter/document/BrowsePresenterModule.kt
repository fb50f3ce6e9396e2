/*
 * Registers a Kodein DI module that supplies BrowseContract requests with a BrowsePresenter built
 * from injected dependencies.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val module = DI.Module("browsePresenterModule") {
    // The provider binding builds a fresh presenter on every retrieval instead of sharing one
    // instance.
    bind<BrowseContract>() with provider {
        // Each instance() is resolved by its parameter type from the enclosing container when the
        // presenter is retrieved.
        BrowsePresenter(
            analyticsBrowse = instance(),
            browseEventBus = instance(),
            folderManager = instance(),
            analyticsFolder = instance(),
            siteManager = instance(),
            loginUserInfoStore = instance(),
            globalEventBus = instance(),
            userPrivilegeStore = instance()
        )
    }
}
