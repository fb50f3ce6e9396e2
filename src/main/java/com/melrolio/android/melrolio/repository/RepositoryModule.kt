package com.melrolio.android.melrolio.repository

import com.melrolio.android.melrolio.license.loader.applicationLicensesManagerModule
import org.kodein.di.DI

/**
 * Repositories that no manager module binds: the loader of the open-source licences the app ships
 * (read from the bundled file that sourceModule provides).
 */
val repositoryModule = DI.Module("repositoryModule") {
    import(applicationLicensesManagerModule)
}
