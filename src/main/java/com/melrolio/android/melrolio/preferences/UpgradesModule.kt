package com.melrolio.android.melrolio.preferences

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.setBinding

/**
 * Dependency module for accessing generic upgrades
 */
val upgradesModule = DI.Module("upgradesModule") {

    // Declares the Upgrade set that the inSet bindings in the imported modules add to.
    bind() from setBinding<Upgrade>()

    // Note that other dependency modules have been merged into this one
    import(userPreferencesUpgradeModule)
    import(encryptionUpgradeModule)
    import(notificationChannelUpgradeModule)
}
