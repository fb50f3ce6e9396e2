package com.melrolio.android.melrolio.auth

import com.melrolio.android.melrolio.encryption.KeyStoreCipher
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.util.BuildUtils
import com.toxicbakery.logging.Arbor
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Single
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.zipWith
import java.util.UUID

/**
 * Stores the device registration key, refresh token and id token encrypted in the settings.
 *
 * @property authManager Provides the current refresh token
 * @property encryptionManager Manages key storage and encryption/decryption
 */
internal class EncryptedTokenStore(
    private val authManager: AuthenticationManager,
    private val authUserManager: AuthRepository,
    private val encryptionManager: KeyStoreCipher,
    private val settingsManager: SettingsStore
) : AuthRepository2 {

    /**
     * Encrypts and stores the given biometric token.
     * On failure the stored value is cleared.
     */
    private fun storeBiometricToken(biometricToken: String): Completable = getKeyName()
        .flatMap(::createKeyIfNotExists)
        .flatMap { keyName ->
            encryptionManager.encrypt(
                keyName,
                "key_registration",
                biometricToken
            )
        }
        .map { settingsManager.deviceRegistrationKey = it }
        .doOnError {
            // Logs the failure, then stores an empty string so that observeGuid filters the value
            // out instead of decrypting stale data.
            Arbor.e(it, "Failed to store biometric token")
            settingsManager.deviceRegistrationKey = ""
        }
        .ignoreElement()

    /**
     * Encrypts and stores the given refresh token.
     * On failure the stored value is cleared.
     */
    private fun storeRefreshToken(refreshToken: String): Completable = getKeyName()
        .flatMap(::createKeyIfNotExists)
        .flatMap { keyName ->
            encryptionManager.encrypt(
                keyName,
                "key_refresh",
                refreshToken
            )
        }
        .map { settingsManager.refreshToken = it }
        .doOnError {
            // Logs the failure, then clears the value so that observeEmail completes empty.
            Arbor.e(it, "Failed to store refresh token")
            settingsManager.refreshToken = ""
        }
        .ignoreElement()

    /**
     * Creates a new key if one has not already been created
     *
     * @param keyName the name of the key to create
     */
    private fun createKeyIfNotExists(keyName: String) = Single
        .fromCallable { encryptionManager.containsAlias(keyName) }
        .doOnSuccess { containsAlias ->
            if (!containsAlias) {
                // Runs after containsAlias has emitted but before the downstream map. This ensures
                // the key exists before encrypt uses it.
                encryptionManager.createKey(keyName)
            }
        }
        .map { keyName }

    /**
     * Emits nothing when the stored registration key is empty, which is the value written after a
     * failed store. Otherwise it decrypts with the "key_registration" alias.
     */
    override fun observeGuid(): Maybe<String> = getKeyName()
        .zipWith(getBiometricToken())
        .filter { (_, deviceRegistrationKey) -> deviceRegistrationKey.isNotEmpty() }
        .flatMap { (keyName, deviceRegistrationKey) ->
            encryptionManager
                .decrypt(
                    keyName,
                    "key_registration",
                    deviceRegistrationKey
                )
                .toMaybe()
        }

    private fun getBiometricToken(): Single<String> = Single
        .fromCallable { settingsManager.deviceRegistrationKey }

    private fun generateUuid() = UUID.randomUUID().toString()

    /**
     * Decrypts the stored id token under the "key_id" alias, despite this method's name. An empty
     * stored value completes empty.
     */
    override fun observeRefreshToken(): Maybe<String> = getKeyName()
        .zipWith(getIdToken())
        .filter { (_, idTokenKey) -> idTokenKey.isNotEmpty() }
        .flatMap { (keyName, idTokenKey) ->
            encryptionManager
                .decrypt(keyName, "key_id", idTokenKey)
                .toMaybe()
        }

    private fun getIdToken(): Single<String> = Single.fromCallable { settingsManager.idToken }

    /**
     * Decrypts the stored refresh token under the "key_refresh" alias, despite this method's name.
     * An empty stored value completes empty.
     */
    override fun observeEmail(): Maybe<String> = getKeyName()
        .zipWith(getRefreshTokenKey())
        .filter { (_, refreshTokenKey) -> refreshTokenKey.isNotEmpty() }
        .flatMap { (keyName, refreshTokenKey) ->
            encryptionManager
                .decrypt(
                    keyName,
                    "key_refresh",
                    refreshTokenKey
                )
                .toMaybe()
        }

    private fun getRefreshTokenKey(): Single<String> = Single
        .fromCallable { settingsManager.refreshToken }

    private fun getKeyName(): Single<String> = upgradeKeysIfNeeded()
        .toSingle {
            // The key name depends on the state after any upgrade has finished. Version 1 or more
            // uses "key_no_biometrics", below API 24 uses "default_key", and anything else uses
            // "key_not_invalidated".
            when {
                isRegistered() -> "key_no_biometrics"
                !BuildUtils.isSdkAtLeast(24) -> "default_key"
                else -> "key_not_invalidated"
            }
        }

    override fun refreshSession(): Completable {
        // Reuses the stored refresh-token value as the device token. A fresh random UUID is used
        // when nothing is stored or decryption fails.
        return observeEmail()
            .switchIfEmpty(
                MaybeSource<String> {
                    // Gives a new random identifier to each subscription that finds no stored
                    // value.
                    it.onSuccess(generateUuid())
                }
            )
            .onErrorReturn { generateUuid() }
            .flatMapCompletable { biometricToken ->
                authUserManager
                    .updateDevice(
                        settingsManager.deviceUniqueId,
                        biometricToken,
                        settingsManager.fcmToken
                    )
                    .flatMapCompletable { storeBiometricToken(biometricToken) }
            }
    }

    /**
     * Encrypts the id token and stores the ciphertext, creating the key first if needed. On
     * failure the stored id token is cleared to an empty string, so later reads complete empty.
     */
    override fun login(idToken: String): Completable {
        return getKeyName()
            .flatMap(::createKeyIfNotExists)
            .flatMap { keyName ->
                encryptionManager.encrypt(keyName, "key_id", idToken)
            }
            .map { settingsManager.idToken = it }
            .doOnError {
                // Logs the failure, then clears the value so that observeRefreshToken completes
                // empty.
                Arbor.e(it, "Failed to store id token")
                settingsManager.idToken = ""
            }
            .ignoreElement()
    }

    /**
     * Stores the current refresh token from authManager, encrypted under "key_refresh".
     */
    override fun logout(): Completable {
        return storeRefreshToken(authManager.token.refreshToken)
    }

    /**
     * Determines if the stored tokens already use the current encryption scheme.
     *
     * @return true if the encryption version is at least 1
     */
    private fun isRegistered(): Boolean {
        // A version of 1 or more means the stored tokens already use the current key scheme.
        return settingsManager.encryptionVersion >= 1
    }

    /**
     * Upgrades an old encryption key configuration to a new one.
     *
     * @return a completable to subscribe to that returns this function if callers actions need to execute after this completable finishes
     */
    private fun upgradeKeysIfNeeded(): Completable {
        // No work is done once the version is 1 or more, or while the upgrade marker is set. Any
        // other value, for example 0, triggers a one-time re-encryption of all stored tokens.
        return if (isRegistered() || isUnset()) {
            Completable.complete()
        } else {
            // Writes Int.MIN_VALUE before re-encrypting, so the nested getKeyName calls see
            // isUnset() and skip the upgrade instead of recursing. If the process dies
            // mid-upgrade, the marker stays and the upgrade is not retried.
            Single.fromCallable { settingsManager.encryptionVersion = Int.MIN_VALUE }
                .flatMapMaybe { zipStoredTokens() }
                .flatMapCompletable { (deviceId, refreshToken, idToken) ->
                    storeAllTokens(deviceId, refreshToken, idToken)
                }
        }
    }

    /**
     * Whether the encryption version holds the marker that is set when an upgrade starts.
     *
     * @return true if the encryption version is [Int.MIN_VALUE]
     */
    private fun isUnset() = settingsManager.encryptionVersion == Int.MIN_VALUE

    /**
     * Zips all tokens stored and provided as type Triple.
     * First argument is the Device Id (String)
     * Second argument is the Refresh token (String)
     * Third argument is the Id token (String)
     *
     * @return A Maybe that returns a Triple corresponding to tokens retrieved and zipped
     */
    private fun zipStoredTokens() = Maybe.zip(observeGuid(), observeEmail(), observeRefreshToken(),
      Function3<String, String, String, Triple<String, String, String>> { deviceId, refreshToken, idToken ->
          Triple(deviceId, refreshToken, idToken)
      })

    /**
     * Store all items required to upgrade the application to the latest version.
     *
     * - Update the encryption schemes to match version 1
     * - Store the device registration guid
     * - Store the refresh token
     * - Store the id token
     */
    private fun storeAllTokens(deviceId: String, refreshToken: String, idToken: String) =
      Completable.fromAction { settingsManager.encryptionVersion = 1 }
          .andThen(storeBiometricToken(deviceId))
          .andThen(storeRefreshToken(refreshToken))
          .andThen(login(idToken))
}
