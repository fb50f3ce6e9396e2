/*
 * Converts a file-link source, a name plus storage-provider metadata, to and from JSON with a
 * hand-written Gson adapter instead of reflection. Reading starts from a default instance, copies
 * over only the two known keys, skips the rest and validates before returning. Writing emits both
 * keys in a fixed order, name first. The nested metadata goes through whatever adapter the shared
 * Gson instance resolves for CreateFileLinkMetadata, so its JSON shape is set there.
 */
package com.melrolio.android.melrolio.models.storageprovider.body

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

data class CreateFileLinkSource(
    @SerializedName("name") var name: String = "",
    @SerializedName("storageProviderMetadata") var storageProviderMetaData: CreateFileLinkMetadata = CreateFileLinkMetadata()
) {

    /** Gson adapter that rejects objects missing any required field. */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<CreateFileLinkSource?>() {

        /**
         * Looked up once, when Gson builds this adapter, and reused for every read and write of
         * the nested metadata object.
         */
        private val createFileLinkMetadataTypeAdapter = mGson.getAdapter(CreateFileLinkMetadata.TypeAdapter.TYPE_TOKEN)

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): CreateFileLinkSource? {
            if (JsonToken.NULL == `in`.peek()) {
                `in`.nextNull()
                return null
            }
            // A value of any other kind, such as an array or a string, is consumed so the reader
            // stays aligned, and it yields null instead of an exception.
            if (JsonToken.BEGIN_OBJECT != `in`.peek()) {
                `in`.skipValue()
                return null
            }
            // Starting from defaults means a missing key keeps its default: {"name":"a"} gives
            // name "a" with an empty CreateFileLinkMetadata.
            val model = CreateFileLinkSource()
            `in`.beginObject()
            while (`in`.hasNext()) {
                when (`in`.nextName()) {
                    "name" -> {
                        model.name = TypeAdapters.STRING.read(`in`)
                    }
                    "storageProviderMetadata" -> {
                        // If the metadata adapter returns null, for example on a JSON null, the !!
                        // throws NullPointerException rather than the IOException used below.
                        model.storageProviderMetaData = createFileLinkMetadataTypeAdapter.read(`in`)!!
                    }
                    else -> `in`.skipValue()
                }
            }
            `in`.endObject()
            // These checks run after endObject, so the whole object is consumed before a failure
            // is reported.
            if (model.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (model.storageProviderMetaData == null) {
                throw IOException("getStorageProviderMetaData() cannot be null")
            }
            return model
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, model: CreateFileLinkSource?) {
            if (model == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            if (model.name != null) {
                out.name("name")
                TypeAdapters.STRING.write(out, model.name)
            } else if (model.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (model.storageProviderMetaData != null) {
                out.name("storageProviderMetadata")
                createFileLinkMetadataTypeAdapter.write(out, model.storageProviderMetaData)
            } else if (model.storageProviderMetaData == null) {
                throw IOException("getStorageProviderMetaData() cannot be null")
            }
            out.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<CreateFileLinkSource> = TypeToken.get(CreateFileLinkSource::class.java)
        }
    }

}
