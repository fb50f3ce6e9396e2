/*
 * Encrypts and decrypts strings with AES keys held in the Android keystore, saving each
 * ciphertext's IV in EncryptionIvStore under a caller-chosen stored name. createKey must first
 * make the key for keyName. encrypt then starts a fresh CBC/PKCS7 cipher, saves its generated IV
 * and returns Base64 ciphertext. decrypt loads that IV back by the same stored name and decrypts
 * the decoded input. Key lookup and IV store failures arrive as errors of the returned Single.
 */
package com.melrolio.android.melrolio.encryption

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.security.keystore.KeyProperties.PURPOSE_DECRYPT
import android.security.keystore.KeyProperties.PURPOSE_ENCRYPT
import android.util.Base64
import com.melrolio.android.melrolio.store2.EncryptionIvStore
import io.reactivex.rxkotlin.zipWith
import io.reactivex.Single
import io.reactivex.functions.Function
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

internal class KeystoreEncryptor(
    providedKeyStore: KeyStore,
    private val keyGenerator: KeyGenerator,
    private val encryptionStore: EncryptionIvStore
) : KeyStoreCipher {

    /**
     * The AndroidKeyStore must be loaded before it is used, and lazy loads it once, on the first
     * alias or key lookup.
     */
    private val keyStore: KeyStore by lazy {
        providedKeyStore.apply { load(null) }
    }

    private fun decodeIv(encodedIv: String): Single<ByteArray> {
        return Single.just(encodedIv)
            .map(Base64Decoder)
    }

    private fun encode(iv: ByteArray): Single<String> {
        return Single.just(iv)
            .map(Base64Encoder)
    }

    private fun createCipher(): Cipher {
        return Cipher.getInstance(
            "${KeyProperties.KEY_ALGORITHM_AES}/" +
                "${KeyProperties.BLOCK_MODE_CBC}/" +
                KeyProperties.ENCRYPTION_PADDING_PKCS7
        )
    }

    private fun getSecretKey(alias: String): SecretKey {
        // Throws if the alias holds no key or holds a non-secret key. Callers run this inside
        // Single operators, so the failure becomes an error signal.
        return keyStore.getKey(alias, null) as SecretKey
    }

    private fun prepareDecryptCipher(keyName: String, storedName: String, cipher: Cipher): Single<Cipher> {
        return encryptionStore.loadIv(storedName)
            .map { iv ->
                val key = getSecretKey(keyName)
                // The IV must be the one saved at encryption time, because CBC decryption with any
                // other IV corrupts the first block.
                cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
            }
            .map { cipher }
    }

    private fun prepareEncryptCipher(keyName: String, storedName: String, cipher: Cipher): Single<Cipher> {
        return Single.fromCallable {
            val key = getSecretKey(keyName)
            // Without an IV argument the cipher generates a random IV, which is read back here.
            // For AES-CBC it is 16 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, key)
            cipher.iv
        }
            // The generated IV is persisted under storedName so decryption can restore it
            .flatMap { iv ->
                encryptionStore.storeIv(storedName, iv)
            }
            .map { cipher }
    }

    override fun containsAlias(keyName: String): Boolean {
        return keyStore.containsAlias(keyName)
    }

    override fun encrypt(keyName: String, storedName: String, value: String): Single<String> {
        // Each call gets its own Cipher. Example: a 5-byte value pads to one 16-byte block, which
        // Base64 encodes to 24 characters.
        return prepareEncryptCipher(keyName, storedName, createCipher())
            .map { it.doFinal(value.toByteArray()) }
            .flatMap(::encode)
    }

    override fun createKey(keyName: String) {
        // Returning early keeps the existing key, so data already encrypted under this alias stays
        // decryptable.
        if (keyStore.containsAlias(keyName)) return

        val keyParameterSpec = KeyGenParameterSpec.Builder(
            keyName,
            PURPOSE_ENCRYPT or PURPOSE_DECRYPT
        )
            .setKeySize(256)
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)

        // The shared KeyGenerator is re-initialised with this alias's spec, and generateKey stores
        // the new key in the keystore under that alias.
        keyGenerator.apply {
            init(keyParameterSpec.build())
        }.generateKey()
    }

    override fun decrypt(keyName: String, storedName: String, encodedValue: String): Single<String> {
        return prepareDecryptCipher(keyName, storedName, createCipher())
            .zipWith(decodeIv(encodedValue))
            .map(DecryptFunction)
    }

    private object Base64Encoder : Function<ByteArray, String> {
        override fun apply(t: ByteArray): String {
            return Base64.encodeToString(t, Base64.DEFAULT)
        }
    }

    private object Base64Decoder : Function<String, ByteArray> {
        override fun apply(t: String): ByteArray {
            return Base64.decode(t, Base64.DEFAULT)
        }
    }

    private object DecryptFunction : Function<Pair<Cipher, ByteArray>, String> {
        override fun apply(t: Pair<Cipher, ByteArray>): String {
            return String(t.first.doFinal(t.second))
        }
    }

}
