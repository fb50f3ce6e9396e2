package com.melrolio.android.melrolio.ui.widget.option.license

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * Provides the [ApplicationLicensePresenter]
 */
val applicationLicensePresenterModule = DI.Module("applicationLicensePresenterModule") {
    // Provider binding gives each request a new presenter, with its own subscriptions, built
    // around the bound LicensesLoader.
    bind<ApplicationLicensePresenter>() with provider { ApplicationLicensePresenterImpl(instance()) }
}

/**
 * The name the licence layout reads its module by.
 */
object ApplicationLicensePresenterModule {
    val module = applicationLicensePresenterModule
}
