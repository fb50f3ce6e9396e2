/*
 * Declares alias-keyed key operations: check for or create a key, and encrypt or decrypt string
 * data with a caller-supplied IV, with results arriving as a Single.
 */
package com.melrolio.android.melrolio.encryption

import io.reactivex.Single
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException

interface KeyStoreCipher {
    @Throws(KeyStoreException::class)
    fun containsAlias(alias: String): Boolean

    @Throws(InvalidAlgorithmParameterException::class, KeyStoreException::class)
    fun createKey(alias: String)

    /**
     * The listed exceptions can escape the call itself, separate from any error the returned
     * Single emits.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun encrypt(alias: String, data: String, iv: String): Single<String>

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun decrypt(alias: String, data: String, iv: String): Single<String>
}
