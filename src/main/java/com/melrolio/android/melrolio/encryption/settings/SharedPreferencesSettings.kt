/*
 * Implements the settings store over SharedPreferences by mapping each property to a fixed
 * preference key through read and write helpers. Active-test values use keys built from the
 * current username and siteKey, which are read back from this same store at call time. The user
 * and site must therefore be set before those values are stored or cleared. clear() resets login,
 * token and fingerprint entries to blank or false, but leaves deviceUniqueId, auth0Url, fcmToken
 * and encryptionVersion as stored.
 */
package com.melrolio.android.melrolio.encryption.settings

import android.content.SharedPreferences
import com.melrolio.android.melrolio.util.getBoolean
import com.melrolio.android.melrolio.util.getString
import com.melrolio.android.melrolio.util.putBoolean
import com.melrolio.android.melrolio.util.putInt
import com.melrolio.android.melrolio.util.putLong
import com.melrolio.android.melrolio.util.putString
import com.melrolio.android.melrolio.util.remove

internal class SharedPreferencesSettings(private val sharedPreferences: SharedPreferences) : SettingsStore {

    override var deviceUniqueId: String
        get() = sharedPreferences.getString("device_unique_id")
        set(value) = sharedPreferences.putString("device_unique_id", value)

    override var isAuth0User: Boolean
        get() = sharedPreferences.getBoolean("user_auth0", false)
        set(value) = sharedPreferences.putBoolean("user_auth0", value)

    override var isUserPersistent: Boolean
        get() = sharedPreferences.getBoolean("user_is_persistent", false)
        set(value) = sharedPreferences.putBoolean("user_is_persistent", value)

    // Active test keys are scoped to the current user and site
    override fun setActiveTestTimerEnd(value: Long) =
            sharedPreferences.putLong(username + siteKey + "active_test_timer_end", value)

    /**
     * Reads 0 when no version has been stored, because SharedPreferences.getInt is called with
     * that default.
     */
    override var encryptionVersion: Int
        get() = sharedPreferences.getInt("encryption_version", 0)
        set(value) = sharedPreferences.putInt("encryption_version", value)

    /**
     * Removes only the timer key for the current username and siteKey pair; with username "u" and
     * siteKey "s" that key is "usactive_test_timer_end".
     */
    override fun clearActiveTestTimerEnd() =
            sharedPreferences.remove(username + siteKey + "active_test_timer_end")

    override var isFingerprintEnabled: Boolean
        get() = sharedPreferences.getBoolean("fingerprint_enabled_key")
        set(value) = sharedPreferences.putBoolean("fingerprint_enabled_key", value)

    override var siteKey: String
        get() = sharedPreferences.getString("siteKey")
        set(value) = sharedPreferences.putString("siteKey", value)

    override var auth0Url: String
        get() = sharedPreferences.getString("SETTING_AUTH0_URL")
        set(value) = sharedPreferences.putString("SETTING_AUTH0_URL", value)

    override var clientId: String
        get() = sharedPreferences.getString("client_id")
        set(value) = sharedPreferences.putString("client_id", value)

    override var username: String
        get() = sharedPreferences.getString("username")
        set(value) = sharedPreferences.putString("username", value)

    override var idToken: String
        get() = sharedPreferences.getString("id_token")
        set(value) = sharedPreferences.putString("id_token", value)

    override var fcmToken: String
        get() = sharedPreferences.getString("fcm_token")
        set(value) = sharedPreferences.putString("fcm_token", value)

    /**
     * Keyed per user and site like the timer: username "u" with siteKey "s" writes to
     * "usactive_test_document_id".
     */
    override fun setActiveTestDocumentId(value: String) =
            sharedPreferences.putString(username + siteKey + "active_test_document_id", value)

    override var deviceRegistrationKey: String
        get() = sharedPreferences.getString("device_registration_key")
        set(value) = sharedPreferences.putString("device_registration_key", value)

    override var refreshToken: String
        get() = sharedPreferences.getString("refresh_token_key")
        set(value) = sharedPreferences.putString("refresh_token_key", value)

    override fun setFingerprintAlreadyAsked(value: Boolean) =
            sharedPreferences.putBoolean("fingerprintAlreadyAsked", value)

    /**
     * Resets sign-in state by writing empty strings, false and 0 rather than removing keys, so
     * those entries stay present with the reset values.
     */
    override fun clear() {
        isFingerprintEnabled = false
        setFingerprintAlreadyAsked(false)
        siteKey = ""
        username = ""
        refreshToken = ""
        idToken = ""
        deviceRegistrationKey = ""
        setActiveTestTimerEnd(0)
        clientId = ""
        isAuth0User = false
        isUserPersistent = false
    }

    /**
     * The key depends on the username and siteKey at call time, so call this before either changes
     * or the entry written earlier is left in place.
     */
    override fun clearActiveTestDocumentId() =
            sharedPreferences.remove(username + siteKey + "active_test_document_id")
}
