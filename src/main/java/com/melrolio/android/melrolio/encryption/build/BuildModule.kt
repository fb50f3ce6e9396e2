package com.melrolio.android.melrolio.encryption.build

import com.melrolio.android.melrolio.store2.buildConfigStoreModule
import org.kodein.di.DI

/**
 * The build's state (store2.BuildConfigStore: debug flag, application id, version, flavour) for the
 * managers. storeModule brings the same store module, so it is imported once, by whichever comes first.
 */
object BuildModule {
    val buildModule = DI.Module("buildModule") {
        // importOnce skips a module that is already imported into the container, whereas a plain
        // import of it a second time would fail.
        importOnce(buildConfigStoreModule)
    }
}
