/*
 * Models a token response with a lifetime, access, id and refresh tokens, a token type, scope,
 * state, session state and code. A hand-written Gson TypeAdapter converts it to and from JSON.
 * Reading starts from a default AuthToken and overwrites only the keys present. It fails with an
 * IOException if any string or token-type key carries JSON null. Writing emits every field in a
 * fixed order. Outside serialization, isValid and authorizationHeader derive a validity flag and
 * an Authorization header value from the stored fields.
 */
package com.melrolio.android.melrolio.models.authentication

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException

/**
 * Every field has a non-null default, so a JSON object that leaves out keys still yields a
 * complete token. For example, {} reads as expiresIn 0, tokenType BASIC and empty strings, which
 * isValid reports as invalid.
 */
data class AuthToken(@SerializedName("expires_in") var expiresIn: Int = 0,
                     @SerializedName("access_token") var accessToken: String = "",
                     @SerializedName("token_type") var tokenType: TokenType = TokenType.BASIC,
                     @SerializedName("id_token") var idToken: String = "",
                     @SerializedName("scope") var scope: String = "",
                     @SerializedName("state") var state: String = "",
                     @SerializedName("session_state") var sessionState: String = "",
                     @SerializedName("code") var code: String = "",
                     @SerializedName("refresh_token") var refreshToken: String = "") {

    /**
     * The Gson instance is needed only to look up the TokenType adapter, once, at construction.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<AuthToken>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<AuthToken> = TypeToken.get(AuthToken::class.java)
        }

        /**
         * The JSON form of token_type is decided by whatever adapter Gson supplies for TokenType,
         * not by this class.
         */
        private val tokenTypeAdapter: com.google.gson.TypeAdapter<TokenType> = gson.getAdapter(TypeToken.get(TokenType::class.java))

        /**
         * JSON null yields null. A non-object value is skipped and also yields null. An object is
         * filled field by field, starting from the defaults.
         */
        override fun read(reader: JsonReader): AuthToken? =
                when (reader.peek()) {
                    JsonToken.NULL -> {
                        reader.nextNull()
                        null
                    }
                    JsonToken.BEGIN_OBJECT -> {
                        reader.beginObject()
                        AuthToken().also { auth ->
                            while (reader.hasNext()) {
                                // Duplicate keys are not rejected: each occurrence overwrites the
                                // field, so the last one wins.
                                when (reader.nextName()) {
                                    "expires_in" -> {
                                        auth.expiresIn = PrimitiveIntTypeAdapter.read(reader, auth.expiresIn)
                                    }
                                    "access_token" -> {
                                        // Gson's STRING adapter also accepts a JSON number or
                                        // boolean here and stores its text. For example,
                                        // "access_token": 42 becomes "42".
                                        auth.accessToken = TypeAdapters.STRING.read(reader) ?: throw IOException("getAccessToken() cannot be null")
                                    }
                                    "token_type" -> {
                                        auth.tokenType = tokenTypeAdapter.read(reader) ?: throw IOException("getTokenType() cannot be null")
                                    }
                                    "id_token" -> {
                                        auth.idToken = TypeAdapters.STRING.read(reader) ?: throw IOException("getIdToken() cannot be null")
                                    }
                                    "scope" -> {
                                        auth.scope = TypeAdapters.STRING.read(reader) ?: throw IOException("getScope() cannot be null")
                                    }
                                    "state" -> {
                                        auth.state = TypeAdapters.STRING.read(reader) ?: throw IOException("getState() cannot be null")
                                    }
                                    "session_state" -> {
                                        auth.sessionState = TypeAdapters.STRING.read(reader) ?: throw IOException("getSessionState() cannot be null")
                                    }
                                    "code" -> {
                                        auth.code = TypeAdapters.STRING.read(reader) ?: throw IOException("getCode() cannot be null")
                                    }
                                    "refresh_token" -> {
                                        auth.refreshToken = TypeAdapters.STRING.read(reader) ?: throw IOException("getRefreshToken() cannot be null")
                                    }
                                    else -> {
                                        // Unknown keys are skipped whole, nested content included,
                                        // so extra fields in the response do not break parsing.
                                        reader.skipValue()
                                    }
                                }
                            }
                            // A null value is rejected as soon as its field is read. Any
                            // null field fails the whole read with an IOException instead of
                            // returning a partly filled token.
                            reader.endObject()
                            if (auth.accessToken == null) {
                                throw IOException("getAccessToken() cannot be null")
                            }
                            if (auth.tokenType == null) {
                                throw IOException("getTokenType() cannot be null")
                            }
                            if (auth.idToken == null) {
                                throw IOException("getIdToken() cannot be null")
                            }
                            if (auth.scope == null) {
                                throw IOException("getScope() cannot be null")
                            }
                            if (auth.state == null) {
                                throw IOException("getState() cannot be null")
                            }
                            if (auth.sessionState == null) {
                                throw IOException("getSessionState() cannot be null")
                            }
                            if (auth.code == null) {
                                throw IOException("getCode() cannot be null")
                            }
                            if (auth.refreshToken == null) {
                                throw IOException("getRefreshToken() cannot be null")
                            }
                        }
                    }
                    else -> {
                        // A non-object token such as an array is consumed and mapped to null.
                        // Callers must therefore handle a null token even when the JSON itself was
                        // not null.
                        reader.skipValue()
                        null
                    }
                }

        /**
         * Writes JSON null for a null token. Otherwise it emits all nine keys in declaration
         * order. expires_in is written directly as a number, not through the int adapter used on
         * read.
         */
        override fun write(writer: JsonWriter, token: AuthToken?): Unit =
                writer.run {
                    if (token == null) {
                        nullValue()
                    } else {
                        beginObject()
                        name("expires_in")
                        value(token.expiresIn)
                        // Each field follows the same pattern: if the value is non-null, the key
                        // is written and then the value goes through that field's adapter; the
                        // elvis branch throws an IOException naming the field. Empty strings are
                        // still written; a default token produces "code": "" rather than omitting
                        // the key. So a round trip keeps every key.
                        token.accessToken
                                ?.also {
                                    name("access_token")
                                    TypeAdapters.STRING.write(this, token.accessToken)
                                }
                                ?: token.accessToken.also {
                                    throw IOException("getAccessToken() cannot be null")
                                }
                        token.tokenType
                                ?.also {
                                    name("token_type")
                                    tokenTypeAdapter.write(this, token.tokenType)
                                }
                                ?: token.tokenType.also {
                                    throw IOException("getTokenType() cannot be null")
                                }
                        token.idToken
                                ?.also {
                                    name("id_token")
                                    TypeAdapters.STRING.write(this, token.idToken)
                                }
                                ?: token.idToken.also {
                                    throw IOException("getIdToken() cannot be null")
                                }
                        token.scope
                                ?.also {
                                    name("scope")
                                    TypeAdapters.STRING.write(this, token.scope)
                                }
                                ?: token.scope.also {
                                    throw IOException("getScope() cannot be null")
                                }
                        token.state
                                ?.also {
                                    name("state")
                                    TypeAdapters.STRING.write(this, token.state)
                                }
                                ?: token.state.also {
                                    throw IOException("getState() cannot be null")
                                }
                        token.sessionState
                                ?.also {
                                    name("session_state")
                                    TypeAdapters.STRING.write(this, token.sessionState)
                                }
                                ?: token.sessionState.also {
                                    throw IOException("getSessionState() cannot be null")
                                }
                        token.code
                                ?.also {
                                    name("code")
                                    TypeAdapters.STRING.write(this, token.code)
                                }
                                ?: token.code.also {
                                    throw IOException("getCode() cannot be null")
                                }
                        token.refreshToken
                                ?.also {
                                    name("refresh_token")
                                    TypeAdapters.STRING.write(this, token.refreshToken)
                                }
                                ?: token.refreshToken.also {
                                    throw IOException("getRefreshToken() cannot be null")
                                }
                        endObject()
                    }
                }
    }

    /**
     * Checks only that the stored lifetime is positive and never compares it with the time the
     * token was obtained. A token read with expires_in 3600 stays valid however long it is held,
     * while the default 0 is invalid.
     */
    fun isValid(): Boolean = expiresIn > 0
    /**
     * Joins the token type's serialized name and the access token with a single space. With
     * serializedName T and access token abc, the result is "T abc". An empty access token still
     * yields the name followed by a space.
     */
    val authorizationHeader: String
        get() = "${tokenType.serializedName} $accessToken"
}
