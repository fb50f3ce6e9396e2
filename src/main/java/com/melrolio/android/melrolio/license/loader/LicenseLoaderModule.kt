/*
 * Binds, under the LICENSE_STREAM_PROVIDER tag, a function that opens a new stream on the bundled
 * licenses.json asset each time it is called.
 */
package com.melrolio.android.melrolio.license.loader

import android.content.Context
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import java.io.InputStream

val licenseLoaderModule = DI.Module("licenseLoaderModule") {
    bind<() -> InputStream>(tag = "LICENSE_STREAM_PROVIDER") with provider { { instance<Context>().assets.open("licenses.json") } }
}
