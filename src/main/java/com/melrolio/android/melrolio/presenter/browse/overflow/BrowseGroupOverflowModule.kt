/*
 * Kodein module that builds a new BrowseGroupOverflowPresenter per BrowseGroupOverflowContract
 * request. Arguments are positional, so their order must match the constructor.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val browseGroupOverflowModule = DI.Module("browseGroupOverflowPresenterModule") {

    bind<BrowseGroupOverflowContract>() with provider {
        BrowseGroupOverflowPresenter(

            instance(),
            instance(),
            instance(),
            instance(tag = "GroupManager"),
            instance()

        )
    }
}
