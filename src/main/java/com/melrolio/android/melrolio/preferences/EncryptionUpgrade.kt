package com.melrolio.android.melrolio.preferences

import android.content.SharedPreferences
import com.melrolio.android.melrolio.store2.EncryptionIvStore

/**
 * EncryptionUpgrade migrates the Iv values previously stored in shared preferences into the encryption store
 */
class EncryptionUpgrade(
    private val sharedPreferences: SharedPreferences,
    private val encryptionStore: EncryptionIvStore
) : Upgrade {
    private val upgradeName = "EncryptionUpgrade"

    override val name: String
        get() = upgradeName

    override fun migrate() {
        // If decode returns null, nothing is stored for this key, but the old entry is still
        // removed below.
        sharedPreferences.getString(IV_REFRESH_KEY, null)?.let {
            EncryptionIvStore.decode(it)?.flatMap {
                encryptionStore.storeIv("key_refresh", it)
            }?.subscribe()
        }

        sharedPreferences.getString(IV_REGISTRATION_KEY, null)?.let {
            EncryptionIvStore.decode(it)?.flatMap {
                encryptionStore.storeIv("key_registration", it)
            }?.subscribe()
        }

        // Both keys are removed even if one was absent, so needsMigration returns false
        // afterwards.
        sharedPreferences.edit()
            .remove(IV_REFRESH_KEY)
            .remove(IV_REGISTRATION_KEY)
            .apply()
    }

    override fun needsMigration(): Boolean {
        // Both keys must exist. If only one is present, no migration is reported.
        return sharedPreferences.contains(IV_REFRESH_KEY)
            && sharedPreferences.contains(IV_REGISTRATION_KEY)
    }

    companion object {
        const val IV_REFRESH_KEY = "iv_refresh_key"
        const val IV_REGISTRATION_KEY = "iv_registration_key"
    }
}
