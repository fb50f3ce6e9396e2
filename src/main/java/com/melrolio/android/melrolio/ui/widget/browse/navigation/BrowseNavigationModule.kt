/*
 * Provider binding: each lookup builds a new presenter from the injected site repository and
 * login-user store.
 */
package com.melrolio.android.melrolio.ui.widget.browse.navigation

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val browseNavigationPresenterModule = DI.Module("browseNavigationPresenterModule") {
  bind<BrowseNavigationPresenter>() with provider {
    BrowseNavigationPresenterImpl(
      instance(),
      instance()
    )
  }
}
