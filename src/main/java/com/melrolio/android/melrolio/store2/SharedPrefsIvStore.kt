/*
 * Keeps IVs in SharedPreferences as Base64 strings under the prefixed key. Loading builds the key,
 * reads the stored string and decodes it back to bytes. Storing pairs the key with the encoded IV
 * and writes the pair.
 */
package com.melrolio.android.melrolio.store2

import android.content.SharedPreferences
import io.reactivex.rxkotlin.zipWith
import com.melrolio.android.melrolio.util.getString
import com.melrolio.android.melrolio.util.putString
import io.reactivex.Single

internal class SharedPrefsIvStore(private val sharedPreferences: SharedPreferences) : EncryptionIvStore {

    override fun loadIv(id: String): Single<ByteArray> = EncryptionIvStore
            .idToKey(id)
            .map { key ->
                sharedPreferences.getString(key).apply { com.toxicbakery.logging.Arbor.d("Loaded IV: $this") }
            }
            .flatMap { EncryptionIvStore.decode(it) }

    override fun storeIv(id: String, iv: ByteArray): Single<Unit> = EncryptionIvStore
            .idToKey(id)
            .zipWith(EncryptionIvStore.encodeIv(iv))
            .map { (key, value) ->
                com.toxicbakery.logging.Arbor.d("Storing IV: $value")
                sharedPreferences.putString(key, value)
            }

}
