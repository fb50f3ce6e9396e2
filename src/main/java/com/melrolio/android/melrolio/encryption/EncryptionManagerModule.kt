/*
 * Registers the keystore crypto objects with Kodein. The AndroidKeyStore KeyStore and the AES
 * KeyGenerator are shared singletons, while each KeyStoreCipher request builds a new
 * KeystoreEncryptor from those and the injected EncryptionIvStore.
 */
package com.melrolio.android.melrolio.encryption

import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.KeyGenerator
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

val encryptionManagerModule = DI.Module("encryptionManagerModule") {
    bind<KeyStore>() with singleton {
        KeyStore.getInstance("AndroidKeyStore")
    }

    bind<KeyGenerator>() with singleton {
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
    }

    bind<KeyStoreCipher>() with provider {
        KeystoreEncryptor(
            instance(),
            instance(),
            instance()
        )
    }
}
