/*
 * Holds the token set returned by Auth0 and turns it into the app's AuthToken through toAuthToken.
 * Its nested Gson TypeAdapter writes the four strings and expires_in under fixed snake_case keys.
 * It reads them back into a default instance and rejects a JSON null for any of the string keys.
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

/**
 * Data class for an authorization response from Auth0
 */
data class AuthorizeResponse(

    /**
     * Access token
     */
    @SerializedName("access_token")
    var accessToken: String = "",

    /**
     * Token that can be used to request new tokens
     */
    @SerializedName("refresh_token")
    var refreshToken: String = "",

    /**
     * ID token
     */
    @SerializedName("id_token")
    var idToken: String = "",

    /**
     * Type of access token
     */
    @SerializedName("token_type")
    var tokenType: String = "",

    @SerializedName("expires_in")
    var expiresIn: Long = 0
) {
    /**
     * Converts this [AuthorizeResponse] to an [AuthToken]
     */
    val toAuthToken: AuthToken
        get() {
            // The AuthToken's accessToken is taken from idToken; this response's own accessToken
            // is not passed on. tokenType is upper-cased and looked up by constant name, so
            // "Bearer" or "bearer" give BEARER, while any other text, including the default "",
            // makes valueOf throw IllegalArgumentException. expiresIn is narrowed with toInt,
            // which keeps 3600 as 3600 but wraps values above Int.MAX_VALUE.
            return AuthToken(
                expiresIn = expiresIn.toInt(),
                tokenType = TokenType.valueOf(tokenType.toUpperCase()),
                accessToken = idToken,
                refreshToken = refreshToken
            )
        }

    /**
     * Type converter for [AuthorizeResponse]
     */
    class TypeAdapter internal constructor(private val mGson: Gson) : com.google.gson.TypeAdapter<AuthorizeResponse>() {

        /**
         * Writes [AuthorizeResponse] to JSON
         */
        override fun write(out: JsonWriter, value: AuthorizeResponse?) {
            // A null response is written as JSON null, matching read's null result for a JSON
            // null.
            if (value == null) {
                out.nullValue()
                return
            }
            // Keys come out as access_token, refresh_token, id_token, token_type, expires_in.
            // Empty strings are written, not omitted.
            out.beginObject()
            value.apply {
                if (accessToken != null) {
                    out.name("access_token")
                    TypeAdapters.STRING.write(out, accessToken)
                }
                else if (accessToken == null) {
                    throw IOException("getAccessToken() cannot be null")
                }
                if (refreshToken != null) {
                    out.name("refresh_token")
                    TypeAdapters.STRING.write(out, refreshToken)
                }
                else if (refreshToken == null) {
                    throw IOException("getRefreshToken() cannot be null")
                }
                if (idToken != null) {
                    out.name("id_token")
                    TypeAdapters.STRING.write(out, idToken)
                }
                else if (idToken == null) {
                    throw IOException("getIdToken() cannot be null")
                }
                if (tokenType != null) {
                    out.name("token_type")
                    TypeAdapters.STRING.write(out, tokenType)
                }
                else if (tokenType == null) {
                    throw IOException("getTokenType() cannot be null")
                }
                // expires_in is always written as a JSON number, including the default 0 for a
                // response that never had it set.
                out.name("expires_in")
                out.value(expiresIn)
            }
            out.endObject()
        }

        /**
         * Reads [AuthorizeResponse] from JSON
         */
        override fun read(`in`: JsonReader): AuthorizeResponse? {
            val firstToken = `in`.peek()
            if (JsonToken.NULL == firstToken) {
                `in`.nextNull()
                return null
            }
            // A non-object value is skipped whole, and read returns null rather than failing,
            // leaving the reader just past that value.
            if (JsonToken.BEGIN_OBJECT != firstToken) {
                `in`.skipValue()
                return null
            }
            `in`.beginObject()
            // Keys absent from the input keep the defaults, so {"id_token":"x"} yields idToken
            // "x", the other strings "" and expiresIn 0.
            val instance = AuthorizeResponse()
            while (`in`.hasNext()) {
                // A JSON null for any of the four string keys throws IOException at once through
                // the elvis branch. Unknown keys have their values skipped so parsing stays on the
                // next name.
                when (`in`.nextName()) {
                    "access_token" -> instance.accessToken = TypeAdapters.STRING.read(`in`) ?: throw IOException("getAccessToken() cannot be null")
                    "refresh_token" -> instance.refreshToken = TypeAdapters.STRING.read(`in`) ?: throw IOException("getRefreshToken() cannot be null")
                    "expires_in" -> instance.expiresIn = KnownTypeAdapters.PrimitiveLongTypeAdapter.read(`in`, instance.expiresIn)
                    "id_token" -> instance.idToken = TypeAdapters.STRING.read(`in`) ?: throw IOException("getIdToken() cannot be null")

                    "token_type" -> instance.tokenType = TypeAdapters.STRING.read(`in`) ?: throw IOException("getTokenType() cannot be null")
                    else -> `in`.skipValue()
                }

            }
            `in`.endObject()
            if (instance.accessToken == null) {
                throw IOException("getAccessToken() cannot be null")
            }

            if (instance. refreshToken == null) {
                throw IOException("getRefreshToken() cannot be null")
            }

            if (instance.idToken == null) {
                throw IOException("getIdToken() cannot be null")
            }

            if (instance.tokenType == null) {
                throw IOException("getTokenType() cannot be null")
            }

            return instance
        }

        companion object {

            /**
             * [AuthorizeResponse] JSON object type token
             */
            @JvmField
            val TYPE_TOKEN = TypeToken.get(AuthorizeResponse::class.java)
        }
    }

}
