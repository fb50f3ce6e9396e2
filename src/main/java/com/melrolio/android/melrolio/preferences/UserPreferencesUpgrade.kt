/*
 * Copies three legacy values from shared preferences into the settings store, then calls clear on
 * those preferences.
 */
package com.melrolio.android.melrolio.preferences

import android.content.SharedPreferences
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.util.clear

/**
 * UserPreferencesUpgrade migrates the previous user preferences stored in shared preferences
 * to the settings store
 */
class UserPreferencesUpgrade(private val settingsManager: SettingsStore,
                             private val sharedPreferences: SharedPreferences) : Upgrade {
    private val upgradeName = "UserPreferencesUpgrade"

    override val name: String
        get() = upgradeName

    override fun migrate() {
        // If a key is absent, the default false or an empty string is written instead.
        settingsManager.setFingerprintAlreadyAsked(sharedPreferences
            .getBoolean("fingerprintAlreadyAsked", false))
        settingsManager.username = sharedPreferences.getString("username", "") ?: ""
        settingsManager.siteKey = sharedPreferences.getString("siteKey", "") ?: ""
        sharedPreferences.clear()
    }

    /**
     * Reports true while any entry remains in these preferences, including keys that migrate does
     * not copy.
     */
    override fun needsMigration(): Boolean {
        return !sharedPreferences.all.isEmpty()
    }
}
