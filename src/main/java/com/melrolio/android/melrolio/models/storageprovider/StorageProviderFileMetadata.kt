/*
 * Holds the provider-side details of a document, namely the provider name and file id, an edit
 * URI, a version string and the last provider response, and converts them to and from JSON through
 * a hand-written Gson adapter. Reading fills a default instance key by key, so absent keys keep
 * empty strings and a default StorageProviderResponse, while unknown keys are skipped. Writing
 * emits the five keys in a fixed order and hands the nested response to the adapter that the
 * shared Gson instance returns for StorageProviderResponse.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * This class contains the information necessary to build the File Metadata
 */
data class StorageProviderFileMetadata(

    /**
     * Getter for providerName
     *
     * @return String name
     */
    @field:SerializedName("providerName")

    var providerName: String = "",

    /**
     * Getter for providerFileId
     *
     * @return String id
     */
    @field:SerializedName("providerFileId")
    var providerFileId: String = "",

    /**
     * Getter for editUri
     *
     * @return String uri
     */
    @field:SerializedName("editUri")
    var editUri: String = "",

    /**
     * Getter for version
     *
     * @return String version
     */
    @field:SerializedName("version")
    var version: String = "",

    /**
     * Getter for storageProviderResponse
     *
     * @return StorageProviderResponse.
     */
    @field:SerializedName("storageProviderResponse")
    var storageProviderResponse: StorageProviderResponse = StorageProviderResponse()
) {

    class TypeAdapter(private val mGson: Gson) :
        com.google.gson.TypeAdapter<StorageProviderFileMetadata>() {

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<StorageProviderFileMetadata> =
                TypeToken.get(StorageProviderFileMetadata::class.java)
        }

        /**
         * The nested adapter is looked up once, through the token published by
         * StorageProviderResponse.TypeAdapter, so whichever adapter Gson holds for that type
         * handles the storageProviderResponse value on both read and write.
         */
        private val storageProviderResponseAdapter: com.google.gson.TypeAdapter<StorageProviderResponse> =
            mGson.getAdapter(StorageProviderResponse.TypeAdapter.TYPE_TOKEN)


        /**
         * @throws IOException if {@link StorageProviderFileMetadata#getProviderName()}, {@link StorageProviderFileMetadata#getProviderFileId()},
         * {@link StorageProviderFileMetadata#getEditUri()}, {@link StorageProviderFileMetadata#getVersion()} or
         * {@link StorageProviderFileMetadata#getStorageProviderResponse()} are null
         */
        override fun read(jsonReader: JsonReader): StorageProviderFileMetadata? {
            // JSON null yields null, and any non-object value is skipped and also yields null
            // rather than failing.
            val jsonToken = jsonReader.peek()
            if (JsonToken.NULL == jsonToken) {
                jsonReader.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != jsonToken) {
                jsonReader.skipValue()
                return null
            }
            jsonReader.beginObject()
            // Example: {"providerName":"p","extra":[1,2]} reads as providerName "p", empty strings
            // for providerFileId, editUri and version, and a StorageProviderResponse with its own
            // defaults, while the extra array is skipped whole.
            var metadata: StorageProviderFileMetadata? =
                StorageProviderFileMetadata()

            while (jsonReader.hasNext()) {
                val str = jsonReader.nextName()
                // Each case must match a SerializedName on the properties, or the value is routed
                // to skipValue without any error; keys are accepted in any order, and a repeated
                // key overwrites the earlier value.
                when (str) {
                    "editUri" -> metadata!!.editUri = TypeAdapters.STRING.read(jsonReader)
                    "storageProviderResponse" -> metadata!!.storageProviderResponse = storageProviderResponseAdapter.read(jsonReader)
                    "providerName" -> metadata!!.providerName = TypeAdapters.STRING.read(jsonReader)
                    "version" -> metadata!!.version = TypeAdapters.STRING.read(jsonReader)
                    "providerFileId" -> metadata!!.providerFileId = TypeAdapters.STRING.read(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            // The checks that follow run only after the whole object, skipped values included, has
            // been consumed.
            jsonReader.endObject()
            if (metadata!!.providerName == null) {
                throw IOException("getProviderName() cannot be null")
            } else if (metadata!!.providerFileId == null) {
                throw IOException("getProviderFileId() cannot be null")
            } else if (metadata!!.editUri == null) {
                throw IOException("getEditUri() cannot be null")
            } else if (metadata!!.version == null) {
                throw IOException("getVersion() cannot be null")
            } else if (metadata!!.storageProviderResponse == null) {
                throw IOException("getStorageProviderResponse() cannot be null")
            }
            return metadata
        }

        /**
         * @throws IOException if {@link StorageProviderFileMetadata#getProviderName()}, {@link StorageProviderFileMetadata#getProviderFileId()},
         * {@link StorageProviderFileMetadata#getEditUri()}, {@link StorageProviderFileMetadata#getVersion()} or
         * {@link StorageProviderFileMetadata#getStorageProviderResponse()} are null
         */
        override fun write(jsonWriter: JsonWriter, metadata: StorageProviderFileMetadata?) {
            // Null metadata is written as JSON null, the counterpart of the null that read returns
            // for it.
            if (metadata == null) {
                jsonWriter.nullValue()
                return
            }
            // Keys come out in the order providerName, providerFileId, editUri, version,
            // storageProviderResponse, and read does not depend on that order.
            jsonWriter.beginObject()
            if (metadata!!.providerName != null) {
                jsonWriter.name("providerName")
                TypeAdapters.STRING.write(jsonWriter, metadata!!.providerName)
            } else if (metadata!!.providerName == null) {
                throw IOException("getProviderName() cannot be null")
            }

            if (metadata!!.providerFileId != null) {
                jsonWriter.name("providerFileId")
                TypeAdapters.STRING.write(jsonWriter, metadata!!.providerFileId)
            } else if (metadata!!.providerFileId == null) {
                throw IOException("getProviderFileId() cannot be null")
            }

            if (metadata!!.editUri != null) {
                jsonWriter.name("editUri")
                TypeAdapters.STRING.write(jsonWriter, metadata!!.editUri)
            } else if (metadata!!.editUri == null) {
                throw IOException("getEditUri() cannot be null")
            }

            if (metadata!!.version != null) {
                jsonWriter.name("version")
                TypeAdapters.STRING.write(jsonWriter, metadata!!.version)
            } else if (metadata!!.version == null) {
                throw IOException("getVersion() cannot be null")
            }

            if (metadata!!.storageProviderResponse != null) {
                jsonWriter.name("storageProviderResponse")
                // The nested object is written by the adapter Gson supplied, so its shape is
                // whatever that adapter produces, including JSON null for a null response.
                storageProviderResponseAdapter.write(jsonWriter, metadata.storageProviderResponse)
            } else if (metadata!!.storageProviderResponse == null) {
                throw IOException("getStorageProviderResponse() cannot be null")
            }

            jsonWriter.endObject()
        }
    }

}
