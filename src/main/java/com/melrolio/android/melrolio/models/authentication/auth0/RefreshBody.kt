/*
 * Serializes and parses the JSON body of a token refresh request through a hand-written Gson
 * TypeAdapter rather than reflection. The data class holds five string fields with empty-string
 * defaults. write emits them as one JSON object in a fixed key order, and read rebuilds an
 * instance from those defaults, overwriting whichever keys appear. TYPE_TOKEN gives callers the
 * type to register or look up the adapter by.
 */
package com.melrolio.android.melrolio.models.authentication.auth0

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException

data class RefreshBody(
    @SerializedName("grant_type")
    var grantType: String = "",
    @SerializedName("client_id")
    var clientId: String = "",
    @SerializedName("refresh_token")
    var refreshToken: String = "",
    @SerializedName("id_token")
    var idToken: String = "",
    @SerializedName("env")
    var environment: String = ""
) {
    /**
     * Converts every field with Gson's built-in string adapter, so write and read must list the
     * same five keys as the SerializedName annotations.
     */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<RefreshBody>() {

        /**
         * A null body becomes the JSON literal null. Otherwise the keys come out as grant_type,
         * client_id, refresh_token, id_token, env, so RefreshBody() with all defaults writes all
         * five keys, each with the value "", rather than omitting them.
         */
        @Throws(IOException::class)
        override fun write(jsonWriter: JsonWriter, value: RefreshBody?) {
            if (value == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            if (value.grantType != null) {
                jsonWriter.name("grant_type")
                TypeAdapters.STRING.write(jsonWriter, value.grantType)
            } else if (value.grantType == null) {
                throw IOException("getGrantType() cannot be null")
            }
            if (value.clientId != null) {
                jsonWriter.name("client_id")
                TypeAdapters.STRING.write(jsonWriter, value.clientId)
            } else if (value.clientId == null) {
                throw IOException("getClientId() cannot be null")
            }
            if (value.refreshToken != null) {
                jsonWriter.name("refresh_token")
                TypeAdapters.STRING.write(jsonWriter, value.refreshToken)
            } else if (value.refreshToken == null) {
                throw IOException("getRefreshToken() cannot be null")
            }
            if (value.idToken != null) {
                jsonWriter.name("id_token")
                TypeAdapters.STRING.write(jsonWriter, value.idToken)
            } else if (value.idToken == null) {
                throw IOException("getIdToken() cannot be null")
            }
            if (value.environment != null) {
                jsonWriter.name("env")
                TypeAdapters.STRING.write(jsonWriter, value.environment)
            } else if (value.environment == null) {
                throw IOException("getEnvironment() cannot be null")
            }
            jsonWriter.endObject()
        }

        /**
         * Returns null for a JSON null and also for any non-object value, which is skipped first
         * so the reader ends up past it. An object is read key by key in whatever order it
         * arrives.
         */
        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): RefreshBody? {
            val peek = jsonReader.peek()
            if (peek == JsonToken.NULL) {
                jsonReader.nextNull()
                return null
            }
            if (peek != JsonToken.BEGIN_OBJECT) {
                jsonReader.skipValue()
                return null
            }
            jsonReader.beginObject()
            // Starting from the defaults means a key missing from the input leaves that field as
            // "" instead of causing an error.
            val refreshBody = RefreshBody()

            while (jsonReader.hasNext()) {
                // A repeated key overwrites the earlier value, and keys other than the five are
                // skipped so the reader stays in step with the stream.
                when (jsonReader.nextName()) {
                    "grant_type" -> refreshBody.grantType = TypeAdapters.STRING.read(jsonReader)
                    "client_id" -> refreshBody.clientId = TypeAdapters.STRING.read(jsonReader)
                    "refresh_token" -> refreshBody.refreshToken = TypeAdapters.STRING.read(jsonReader)
                    "id_token" -> refreshBody.idToken = TypeAdapters.STRING.read(jsonReader)
                    "env" -> refreshBody.environment = TypeAdapters.STRING.read(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
            if (refreshBody.grantType == null) {
                throw IOException("getGrantType() cannot be null")
            } else if (refreshBody.clientId == null) {
                throw IOException("getClientId() cannot be null")
            } else if (refreshBody.refreshToken == null) {
                throw IOException("getRefreshToken() cannot be null")
            } else if (refreshBody.idToken == null) {
                throw IOException("getIdToken() cannot be null")
            } else if (refreshBody.environment == null) {
                throw IOException("getEnvironment() cannot be null")
            }
            return refreshBody
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<RefreshBody> = TypeToken.get(RefreshBody::class.java)
        }
    }
}
