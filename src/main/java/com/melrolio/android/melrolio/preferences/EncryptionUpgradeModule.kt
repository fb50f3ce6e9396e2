/*
 * Contributes an EncryptionUpgrade to the injected set of Upgrade bindings.
 */
package com.melrolio.android.melrolio.preferences

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.inSet
import org.kodein.di.instance
import org.kodein.di.provider

val encryptionUpgradeModule = DI.Module("encryptionUpgradeModule") {
    // The provider builds a new EncryptionUpgrade each time the set is retrieved.
    bind<Upgrade>().inSet() with provider { EncryptionUpgrade(instance(), instance()) }
}
