package com.melrolio.android.melrolio.data

import com.melrolio.android.melrolio.store2.DownloadStoreModule
import org.kodein.di.DI

/**
 * App-wide data holders that no store module imports: the tracker of running downloads.
 */
val dataModule = DI.Module("dataModule") {
    import(DownloadStoreModule.module)
}
