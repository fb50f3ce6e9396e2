/*
 * Registers one shared licenses loader, built from the container's Gson and the stream provider
 * bound under the LICENSE_STREAM_PROVIDER tag.
 */
package com.melrolio.android.melrolio.license.loader

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val applicationLicensesManagerModule = DI.Module("applicationLicensesManagerModule") {
    bind<LicensesLoader>() with singleton { LicensesLoaderImpl(instance(), instance(tag = "LICENSE_STREAM_PROVIDER")) }
}
