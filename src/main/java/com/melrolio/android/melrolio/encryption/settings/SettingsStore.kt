/*
 * Contract for persisted app and user settings. It exposes credentials, tokens, device identifiers
 * and flags as read-write properties. It also offers set and clear functions for active-test
 * values and a clear() reset for sign-in state.
 */
package com.melrolio.android.melrolio.encryption.settings

interface SettingsStore {
    var deviceUniqueId: String
    var isAuth0User: Boolean
    var isUserPersistent: Boolean
    fun setActiveTestTimerEnd(value: Long)
    var encryptionVersion: Int
    fun clearActiveTestTimerEnd()
    var isFingerprintEnabled: Boolean
    var siteKey: String
    var auth0Url: String
    var clientId: String
    var username: String
    var idToken: String
    var fcmToken: String
    fun setActiveTestDocumentId(value: String)
    var deviceRegistrationKey: String
    var refreshToken: String
    fun setFingerprintAlreadyAsked(value: Boolean)
    fun clear()
    fun clearActiveTestDocumentId()
}
