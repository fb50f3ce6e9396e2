/*
 * Kodein bindings for the licence-type row's presenter.
 */
package com.melrolio.android.melrolio.ui.widget.option.license

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

val licenseTypeViewHolderModule = DI.Module("licenseTypeViewHolderModule") {
    // provider creates a new presenter on each lookup, so rows do not share one.
    bind<LicenseTypePresenter>() with provider { LicenseTypePresenterImpl() }
}
