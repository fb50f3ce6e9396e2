/*
 * Records the last response from a storage provider: when the file was last modified there,
 * whether an update is available, and an error code. It converts that record to and from JSON with
 * a hand-written Gson adapter. Reading starts from a default instance (Date(0L), hasUpdate false,
 * empty error code) and overwrites only the keys that are present. Dates on both paths go through
 * a null-safe wrapper around EpochDateTypeAdapter.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException
import java.util.Date

/**
 * This class contains the information related to the last response from the Provider
 */
data class StorageProviderResponse(
    /**
     * Getter for lastModifiedInProviderOn
     *
     * @return Date a date
     */
    @field:JsonAdapter(EpochDateTypeAdapter::class)
    @field:SerializedName("lastModifiedInProviderOn")
    var lastModifiedInProviderOn: Date = Date(0L),

    /**
     * Getter for hasUpdate
     *
     * @return bool
     */
    @field:SerializedName("hasUpdate")
    var hasUpdate: Boolean = false,

    /**
     * Getter for errorCode
     *
     * @return String error code
     */
    @field:SerializedName("errorCode")
    var errorCode: String = ""
) {

    class TypeAdapter(private val mGson: Gson) :
        com.google.gson.TypeAdapter<StorageProviderResponse>() {

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<StorageProviderResponse> =
                TypeToken.get(StorageProviderResponse::class.java)
        }

        /**
         * nullSafe wraps the date adapter so that JSON null reads as null and a null Date writes
         * as JSON null, without EpochDateTypeAdapter handling null itself. The same adapter class
         * is named in the JsonAdapter annotation on the property, so the annotated field and this
         * hand-written adapter use one date format.
         */
        private val dateAdapter: com.google.gson.TypeAdapter<Date> =
            EpochDateTypeAdapter().nullSafe()


        /**
         * @throws IOException if {@link StorageProviderResponse#getLastModifiedInProviderOn()} or
         * {@link StorageProviderResponse#getErrorCode()} are null
         */
        override fun read(jsonReader: JsonReader): StorageProviderResponse? {
            // JSON null yields null, and any other non-object value is skipped and also yields
            // null.
            if (JsonToken.NULL == jsonReader.peek()) {
                jsonReader.nextNull()
                return null
            } else if (JsonToken.BEGIN_OBJECT != jsonReader.peek()) {
                jsonReader.skipValue()
                return null
            }

            jsonReader.beginObject()
            // Example: {"hasUpdate":true} reads as hasUpdate true, lastModifiedInProviderOn
            // Date(0L) and errorCode empty.
            var response = StorageProviderResponse()

            while (jsonReader.hasNext()) {
                val str = jsonReader.nextName()
                // The hasUpdate case hands the current value, which is false unless the key
                // appeared earlier in the same object, to the Stag primitive boolean reader as its
                // second argument.
                when (str) {
                    "hasUpdate" -> response!!.hasUpdate = KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(jsonReader, response!!.hasUpdate)
                    "lastModifiedInProviderOn" -> response!!.lastModifiedInProviderOn = dateAdapter.read(jsonReader)
                    "errorCode" -> response!!.errorCode = TypeAdapters.STRING.read(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            // The validation below runs only after the closing brace has been consumed.
            jsonReader.endObject()

            if (response!!.lastModifiedInProviderOn == null) {
                throw IOException("getLastModifiedInProviderOn() cannot be null")
            } else if (response!!.errorCode == null) {
                throw IOException("getErrorCode() cannot be null")
            }

            return response
        }

        /**
         * @throws IOException if {@link StorageProviderResponse#getLastModifiedInProviderOn()} or
         * {@link StorageProviderResponse#getErrorCode()} are null
         */
        override fun write(jsonWriter: JsonWriter, response: StorageProviderResponse?) {
            // A null response is written as JSON null; otherwise the keys come out as
            // lastModifiedInProviderOn, hasUpdate, errorCode.
            if (response == null) {
                jsonWriter.nullValue()
            } else {
                jsonWriter.beginObject()
                if (response!!.lastModifiedInProviderOn != null) {
                    jsonWriter.name("lastModifiedInProviderOn")
                    dateAdapter.write(jsonWriter, response!!.lastModifiedInProviderOn)
                } else if (response!!.lastModifiedInProviderOn == null) {
                    throw IOException("getLastModifiedInProviderOn() cannot be null")
                }
                // hasUpdate has no null case, so its key is written for every non-null response,
                // for example "hasUpdate":false for a default instance.
                jsonWriter.name("hasUpdate")
                jsonWriter.value(response!!.hasUpdate)
                if (response!!.errorCode != null) {
                    jsonWriter.name("errorCode")
                    TypeAdapters.STRING.write(jsonWriter, response!!.errorCode)
                } else if (response!!.errorCode == null) {
                    throw IOException("getErrorCode() cannot be null")
                }

                jsonWriter.endObject()
            }
        }
    }

}
