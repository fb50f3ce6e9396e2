package com.melrolio.android.melrolio.data.source

import com.melrolio.android.melrolio.license.loader.licenseLoaderModule
import org.kodein.di.DI

/**
 * Local data sources: the bundled licences file (LICENSE_STREAM_PROVIDER).
 */
val sourceModule = DI.Module("sourceModule") {
    import(licenseLoaderModule)
}
