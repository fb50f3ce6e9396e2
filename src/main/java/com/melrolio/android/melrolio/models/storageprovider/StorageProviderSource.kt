/*
 * Converts a storage source record, made of an account, an external file and an update flag, to
 * and from JSON with a streaming Gson adapter. The account and the file are handed to the
 * StorageProvider and StorageProviderFile adapters, which are fetched from Gson once per adapter
 * instance. Reading fills a default instance key by key, so absent keys keep fresh default objects
 * and false. Writing always emits all three keys in the same order.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import java.io.IOException

/**
 * The property externalStorageProvider is stored under the JSON key "externalStorageProviderFile".
 * The adapter below reads and writes that key as a literal string, so the annotation alone does
 * not decide it.
 */
data class StorageProviderSource(
    @SerializedName(value = "storageProviderAccount")
    var storageProviderAccount: StorageProvider = StorageProvider(),
    @SerializedName(value = "externalStorageProviderFile")
    var externalStorageProvider: StorageProviderFile = StorageProviderFile(),
    @SerializedName(value = "isUpdateVersionAvailable")
    var isUpdateVersionAvailable: Boolean = false
){
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<StorageProviderSource>() {
        private val mTypeAdapter0 = mGson.getAdapter(StorageProvider.TypeAdapter.TYPE_TOKEN)
        private val mTypeAdapter1 = mGson.getAdapter(StorageProviderFile.TypeAdapter.TYPE_TOKEN)

        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): StorageProviderSource? {
            if (JsonToken.NULL == jsonReader.peek()) {
                jsonReader.nextNull()
                return null
            }
            // A value that is not an object is consumed and read as null, leaving the reader
            // positioned after it.
            if (JsonToken.BEGIN_OBJECT != jsonReader.peek()) {
                jsonReader.skipValue()
                return null
            }
            jsonReader.beginObject()
            val bean = StorageProviderSource()
            while (jsonReader.hasNext()) {
                // Each known key overwrites its field, so a duplicated key keeps its last value.
                // Unrecognised keys are skipped.
                when (jsonReader.nextName()) {
                    "storageProviderAccount" -> bean.storageProviderAccount = mTypeAdapter0.read(jsonReader)
                    "externalStorageProviderFile" -> bean.externalStorageProvider = mTypeAdapter1.read(jsonReader)
                    "isUpdateVersionAvailable" -> bean.isUpdateVersionAvailable = PrimitiveBooleanTypeAdapter.read(jsonReader,
                        bean.isUpdateVersionAvailable
                    )
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
            if (bean.storageProviderAccount == null) throw IOException("getStorageProviderAccount() cannot be null")
            if (bean.externalStorageProvider == null) throw IOException("getExternalStorageProvider() cannot be null")
            return bean
        }

        @Throws(IOException::class)
        override fun write(jsonWriter: JsonWriter, bean: StorageProviderSource?) {
            if (bean == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            if (null != bean.storageProviderAccount) {
                jsonWriter.name("storageProviderAccount")
                mTypeAdapter0.write(jsonWriter, bean.storageProviderAccount)
            } else if (null == bean.storageProviderAccount) throw IOException("getStorageProviderAccount() cannot be null")
            if (null != bean.externalStorageProvider) {
                // Written under the JSON key rather than the property name, which matches what
                // read expects.
                jsonWriter.name("externalStorageProviderFile")
                mTypeAdapter1.write(jsonWriter, bean.externalStorageProvider)
            } else if (null == bean.externalStorageProvider) throw IOException("getExternalStorageProvider() cannot be null")
            // The flag is always written, false included, so a later read never has to fall back
            // to the default for it.
            jsonWriter.name("isUpdateVersionAvailable")
            jsonWriter.value(bean.isUpdateVersionAvailable)
            jsonWriter.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<StorageProviderSource> = TypeToken.get(
                StorageProviderSource::class.java
            )
        }
    }
}
