/*
 * Builds a Kodein module named serviceModule that imports all the download service bindings.
 */
package com.melrolio.android.melrolio.di

import com.melrolio.android.melrolio.di.download.DownloadServiceModules
import org.kodein.di.DI

object ServiceModules {
    val module = DI.Module("serviceModule") {
        import(DownloadServiceModules.module)
    }
}
