/*
 * Models the body of an Auth0 code exchange request and serializes it with a hand-written Gson
 * TypeAdapter instead of reflection. write emits the five string fields under their snake_case
 * keys in a fixed order. read builds a default instance with empty strings, overwrites the fields
 * whose keys it finds and skips the rest. Both directions use the same key names as the
 * SerializedName annotations.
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

/**
 * Data class for the body of an authorization request to Auth0
 */
data class AuthorizeBody(

    /**
     * OAuth 2.0 flow
     */
    @SerializedName("grant_type")
    var grantType: String = "",

    /**
     * Your application's Client ID
     */
    @SerializedName("client_id")
    var clientId: String = "",

    /**
     * Key that was used to generate the code challenge
     */
    @SerializedName("code_verifier")
    var codeVerifier: String = "",

    /**
     * The Authorization Code received from the initial authorize call
     */
    @SerializedName("code")
    var code: String = "",

    /**
     * Redirect URI
     */
    @SerializedName("redirect_uri")
    var redirectUri: String = "") {

    /**
     * Type converter for [AuthorizeBody]
     */
    class TypeAdapter internal constructor(private val mGson: Gson) : com.google.gson.TypeAdapter<AuthorizeBody>() {

        /**
         * Writes [AuthorizeBody] to JSON
         */
        override fun write(out: JsonWriter, value: AuthorizeBody?) {
            // A null body becomes a JSON null, not an empty object, mirroring read, which turns a
            // JSON null back into a null result.
            if (value == null) {
                out.nullValue()
                return
            }
            // Keys are always written in the order grant_type, client_id, code_verifier, code,
            // redirect_uri. Empty strings are written rather than dropped, so AuthorizeBody()
            // serializes to an object with all five keys set to "".
            out.beginObject()
            value.apply { 
                if (grantType != null) {
                    out.name("grant_type")
                    TypeAdapters.STRING.write(out, grantType)
                }
                else if (grantType == null) {
                    throw IOException("getGrantType() cannot be null")
                }
                if (clientId != null) {
                    out.name("client_id")
                    TypeAdapters.STRING.write(out, clientId)
                }
                else if (clientId == null) {
                    throw IOException("getClientId() cannot be null")
                }
                if (codeVerifier != null) {
                    out.name("code_verifier")
                    TypeAdapters.STRING.write(out, codeVerifier)
                }
                else if (codeVerifier == null) {
                    throw IOException("getCodeVerifier() cannot be null")
                }
                if (code != null) {
                    out.name("code")
                    TypeAdapters.STRING.write(out, code)
                }
                else if (code == null) {
                    throw IOException("getCode() cannot be null")
                }
                if (redirectUri != null) {
                    out.name("redirect_uri")
                    TypeAdapters.STRING.write(out, redirectUri)
                }
                else if (redirectUri == null) {
                    throw IOException("getRedirectUri() cannot be null")
                }
            }
            out.endObject()
        }

        /**
         * Reads [AuthorizeBody] from JSON
         */
        override fun read(`in`: JsonReader): AuthorizeBody? {
            // peek inspects the next token without consuming it, so the null and non-object
            // branches can each consume exactly one value themselves.
            val firstToken = `in`.peek()
            if (JsonToken.NULL == firstToken) {
                `in`.nextNull()
                return null
            }
            // Any top-level value that is not an object, such as a string or an array, is skipped
            // whole and yields null instead of an error, leaving the reader just past it.
            if (JsonToken.BEGIN_OBJECT != firstToken) {
                `in`.skipValue()
                return null
            }
            `in`.beginObject()
            // Starting from the defaults means missing keys stay "": reading {"code":"abc"} gives
            // code "abc" and the other four fields empty.
            val instance = AuthorizeBody()
            while (`in`.hasNext()) {
                // Keys are matched exactly. Unknown keys have their values skipped so the reader
                // stays aligned on the next name, and a repeated key keeps the last value read.
                when (`in`.nextName()) {
                    "grant_type" -> instance.grantType = TypeAdapters.STRING.read(`in`)
                    "client_id" -> instance.clientId = TypeAdapters.STRING.read(`in`)
                    "code_verifier" -> instance.codeVerifier = TypeAdapters.STRING.read(`in`)
                    "code" -> instance.code = TypeAdapters.STRING.read(`in`)

                    "redirect_uri" -> instance.redirectUri = TypeAdapters.STRING.read(`in`)
                    else -> `in`.skipValue()
                }
            }
            `in`.endObject()
            if (instance.grantType == null) {
                throw IOException("getGrantType() cannot be null")
            }

            if (instance.clientId == null) {
                throw IOException("getClientId() cannot be null")
            }

            if (instance.codeVerifier == null) {
                throw IOException("getCodeVerifier() cannot be null")
            }

            if (instance.code == null) {
                throw IOException("getCode() cannot be null")
            }

            if (instance.redirectUri == null) {
                throw IOException("getRedirectUri() cannot be null")
            }

            return instance
        }

        companion object {

            /**
             * [AuthorizeBody] JSON object type token
             */
            @JvmField
            val TYPE_TOKEN = TypeToken.get(AuthorizeBody::class.java)
        }
    }
}
