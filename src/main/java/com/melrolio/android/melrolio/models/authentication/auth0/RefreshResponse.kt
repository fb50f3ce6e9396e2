/*
 * Models the JSON answer to a token refresh and converts it to and from JSON with a hand-written
 * Gson TypeAdapter. It also offers a getter that turns the answer into an AuthToken. read fills a
 * default instance field by field and rejects a JSON null under any string key. write emits all
 * five keys in a fixed order, with expires_in as a number. toAuthToken is computed on each access
 * from the current property values.
 */
package com.melrolio.android.melrolio.models.authentication.auth0

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.authentication.AuthToken
import com.melrolio.android.melrolio.models.authentication.TokenType

import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

data class RefreshResponse(
    @SerializedName("access_token")
    var accessToken: String = "",
    @SerializedName("expires_in")
    var expiresIn: Long = 0,
    @SerializedName("scope")
    var scope: String = "",
    @SerializedName("id_token")
    var idToken: String = "",
    @SerializedName("token_type")
    var tokenType: String = ""
) {

    /**
     * Builds the AuthToken from expiresIn narrowed with toInt, which keeps the low 32 bits: 3600
     * stays 3600, but values above Int.MAX_VALUE wrap. It also passes idToken and the upper-cased
     * token_type, so "bearer" is looked up as "BEARER" through TokenType.valueOf.
     */
    val toAuthToken: AuthToken
        get() = AuthToken(expiresIn.toInt(), idToken, TokenType.valueOf(tokenType.toUpperCase()))

    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<RefreshResponse>() {

        // Writes null for a null value. Otherwise the keys come out as access_token, expires_in,
        // scope, id_token, token_type, so a default instance yields expires_in 0 and the other
        // four as "".
        @Throws(IOException::class)
        override fun write(jsonWriter: JsonWriter, value: RefreshResponse?) {
            if (value == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            if (value.accessToken != null) {
                jsonWriter.name("access_token")
                TypeAdapters.STRING.write(jsonWriter, value.accessToken)
            } else if (value.accessToken == null) {
                throw IOException("getAccessToken() cannot be null")
            }
            // expires_in is a Long written directly as a JSON number, with no null branch because
            // a primitive Long cannot hold null.
            jsonWriter.name("expires_in")
            jsonWriter.value(value.expiresIn)
            if (value.scope != null) {
                jsonWriter.name("scope")
                TypeAdapters.STRING.write(jsonWriter, value.scope)
            } else if (value.scope == null) {
                throw IOException("getScope() cannot be null")
            }
            if (value.idToken != null) {
                jsonWriter.name("id_token")
                TypeAdapters.STRING.write(jsonWriter, value.idToken)
            } else if (value.idToken == null) {
                throw IOException("getIdToken() cannot be null")
            }
            if (value.tokenType != null) {
                jsonWriter.name("token_type")
                TypeAdapters.STRING.write(jsonWriter, value.tokenType)
            } else if (value.tokenType == null) {
                throw IOException("getTokenType() cannot be null")
            }
            jsonWriter.endObject()
        }

        // Returns null for a JSON null, or for any non-object value after skipping it. Keys absent
        // from the object keep the constructor defaults, "" for strings and 0 for expiresIn.
        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): RefreshResponse? {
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
            val refreshResponse = RefreshResponse()

            while (jsonReader.hasNext()) {
                // A JSON null under any of the four string keys throws IOException through the
                // elvis operator. expires_in goes through the stag primitive long adapter, which
                // is passed the field's current value: 0, unless an earlier duplicate key set it.
                // Unknown keys are skipped.
                when (jsonReader.nextName()) {
                    "access_token" -> refreshResponse.accessToken = TypeAdapters.STRING.read(jsonReader) ?: throw IOException("getAccessToken() cannot be null")
                    "expires_in" -> refreshResponse.expiresIn = KnownTypeAdapters.PrimitiveLongTypeAdapter.read(jsonReader, refreshResponse.expiresIn)
                    "scope" -> refreshResponse.scope = TypeAdapters.STRING.read(jsonReader) ?: throw IOException("getScope() cannot be null")
                    "id_token" -> refreshResponse.idToken = TypeAdapters.STRING.read(jsonReader) ?: throw IOException("getIdToken() cannot be null")
                    "token_type" -> refreshResponse.tokenType = TypeAdapters.STRING.read(jsonReader) ?: throw IOException("getTokenType() cannot be null")
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
            if (refreshResponse.accessToken == null) {
                throw IOException("getAccessToken() cannot be null")
            } else if (refreshResponse.scope == null) {
                throw IOException("getScope() cannot be null")
            } else if (refreshResponse.idToken == null) {
                throw IOException("getIdToken() cannot be null")
            } else if (refreshResponse.tokenType == null) {
                throw IOException("getTokenType() cannot be null")
            }
            return refreshResponse
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<RefreshResponse> = TypeToken.get(RefreshResponse::class.java)
        }
    }
}
