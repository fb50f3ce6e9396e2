/*
 * Defines saving and loading initialization vectors by id. Shared helpers build the storage key by
 * prefixing the id and convert IV bytes to and from Base64 text. Each helper returns a Single, so
 * implementations can chain them.
 */
package com.melrolio.android.melrolio.store2

import android.util.Base64
import io.reactivex.Single
import io.reactivex.functions.Function

interface EncryptionIvStore {

    fun loadIv(id: String): Single<ByteArray>

    fun storeIv(id: String, iv: ByteArray): Single<Unit>

    companion object IvStoreKeys {

        fun idToKey(id: String): Single<String> = Single.just(id).map(PrefixKeyMapper(id))

        fun encodeIv(iv: ByteArray): Single<String> = Single.just(iv).map { Base64.encodeToString(it, Base64.DEFAULT) }

        internal fun decode(encodedIv: String): Single<ByteArray> = Single.just(encodedIv).map { Base64.decode(it, Base64.DEFAULT) }

        private class PrefixKeyMapper(private val id: String) : Function<String, String> {
            /**
             * The mapped input is ignored; the key comes from the id held by the mapper, so "abc"
             * becomes "EncryptionManager_abc".
             */
            override fun apply(it: String) = KEY_PREFIX + id
        }

        private const val KEY_PREFIX = "EncryptionManager_"

    }

}
