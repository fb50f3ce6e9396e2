/*
 * Registers a Kodein provider that builds a new about presenter on each request, injecting the
 * tagged back event bus and a build config store.
 */
package com.melrolio.android.melrolio.account.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val accountAboutPresenterModule = DI.Module(name = "accountAboutPresenterModule") {
    bind<AccountAboutPresenter>() with provider { AccountAboutPresenterImpl(instance(tag = "account_back_event_bus"), instance()) }
}

/**
 * The name the about layout reads its module by.
 */
object AccountAboutPresenterModule {
    val module = accountAboutPresenterModule
}
