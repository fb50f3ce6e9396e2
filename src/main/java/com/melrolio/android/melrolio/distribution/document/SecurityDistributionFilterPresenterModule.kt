/*
 * Registers a Kodein module that builds a new SecurityDistributionFilterPresenterImpl, with one
 * injected dependency, each time the presenter is requested.
 */
package com.melrolio.android.melrolio.distribution.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val securityDistributionFilterPresenterModule = DI.Module("securityDistributionFilterPresenterModule") {
    bind<SecurityDistributionFilterPresenter>() with provider { SecurityDistributionFilterPresenterImpl(instance()) }
}
