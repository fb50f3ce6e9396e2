package com.melrolio.android.melrolio.util.storage

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

/**
 * Kodein module that provides the platform implementation for [DiskSpaceChecker].
 */
val diskSpaceModule = DI.Module(name = "diskSpaceModule") {
    // A provider builds a fresh checker per lookup, so each check reads current free space.
    bind<DiskSpaceChecker>() with provider { StatFsDiskSpaceChecker() }
}
