/*
 * Kodein module that builds a new BrowseFolderOverflowPresenter each time DocumentOverflowContract
 * is requested, filling its three constructor arguments by type.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val browseFolderOverflowModule = DI.Module("browseFolderOverflowPresenterModule") {

    bind<DocumentOverflowContract>() with provider {
        BrowseFolderOverflowPresenter(
            instance(),
            instance(),
            instance()
        )
    }
}
