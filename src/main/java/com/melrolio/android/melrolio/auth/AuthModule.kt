/*
 * Builds a Kodein DI module that makes AuthRepository2 resolve to an EncryptedTokenStore built
 * from four dependencies taken from the container.
 */
package com.melrolio.android.melrolio.auth

import com.melrolio.android.melrolio.encryption.KeyStoreCipher
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val module = DI.Module(name = "encryptedAuthManagerModule") {
    // A provider binding builds a new EncryptedTokenStore each time one is requested, and the four
    // instance lookups fail at that point if their types are not bound in the container.
    bind<AuthRepository2>() with provider {
        EncryptedTokenStore(
            authManager = instance<AuthenticationManager>(),
            authUserManager = instance<AuthRepository>(),
            encryptionManager = instance<KeyStoreCipher>(),
            settingsManager = instance<SettingsStore>()
        )
    }
}
