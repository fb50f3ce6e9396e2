/*
 * Kodein module that binds LicenseValuePresenter to a new LicenseValuePresenterImpl on each
 * request.
 */
package com.melrolio.android.melrolio.ui.widget.option.license

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val licenseValueModule = DI.Module("licenseValueViewHolderModule") {
    bind<LicenseValuePresenter>() with provider { LicenseValuePresenterImpl() }
}
