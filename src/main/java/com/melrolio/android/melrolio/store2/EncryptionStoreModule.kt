/*
 * Binds EncryptionIvStore as a singleton SharedPrefsIvStore, so the injected SharedPreferences is
 * resolved once and every caller shares that store.
 */
package com.melrolio.android.melrolio.store2

import android.content.SharedPreferences
import org.kodein.di.DI.Module
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val encryptionStoreModule = Module(name = "encryptionStoreModule") {
    bind<EncryptionIvStore>() with singleton {
        val preferences: SharedPreferences = instance<SharedPreferences>()
        SharedPrefsIvStore(preferences)
    }
}
