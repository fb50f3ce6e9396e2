/*
 * Exposes device-level settings through an interface. Its only implementation forwards each read
 * and write straight to SettingsStore and keeps no copy, so a value written directly into
 * SettingsStore shows up at once.
 */
package com.melrolio.android.melrolio.managers.settings

import com.melrolio.android.melrolio.encryption.settings.SettingsStore

/**
 * The device settings that the application and the push service keep: the push token, the app's
 * own device id; the push service's device registration key is that push token. They live in the [SettingsStore].
 */
interface SettingsManager {
    var gcmRegistrationToken: String
    var uniqueMobileId: String
    fun setDeviceRegistrationKey(key: String)
}

internal class StoredSettingsManager(private val settings: SettingsStore) : SettingsManager {
    override var gcmRegistrationToken: String
        get() = settings.fcmToken
        set(value) {
            settings.fcmToken = value
        }

    override var uniqueMobileId: String
        get() = settings.deviceUniqueId
        set(value) {
            settings.deviceUniqueId = value
        }

    // The push service's new token: the device registration (EncryptedTokenStore.refreshSession) sends fcmToken.
    override fun setDeviceRegistrationKey(key: String) {
        // Writes the same field as the gcmRegistrationToken setter, so after
        // setDeviceRegistrationKey(k) gcmRegistrationToken reads k.
        settings.fcmToken = key
    }
}
