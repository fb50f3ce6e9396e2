/*
 * Binds DeepLinkPresenter with a provider, so each lookup builds a new DeepLinkPresenterImpl from
 * four dependencies resolved by type.
 */
package com.melrolio.android.melrolio.routing

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val deepLinkModule = DI.Module(name = "deepLinkModule") {
    bind<DeepLinkPresenter>() with provider {
        DeepLinkPresenterImpl(instance(), instance(), instance(), instance())
    }
}
