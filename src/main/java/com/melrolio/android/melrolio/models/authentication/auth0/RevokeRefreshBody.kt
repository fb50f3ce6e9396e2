/*
 * Models the body of a request to revoke a refresh token, holding a client id, a client secret and
 * the token, and serializes it with a hand-written Gson TypeAdapter. write emits the three keys in
 * a fixed order. read starts from an instance whose fields are all "" and overwrites the keys it
 * finds. Unlike the two data classes beside it, this is a plain class, so it has no generated
 * equals, hashCode or copy.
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

class RevokeRefreshBody(
    @SerializedName("client_id")
    var clientId: String = "",
    @SerializedName("client_secret")
    var clientSecret: String = "",
    @SerializedName("token")
    var token: String = ""
) {

    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<RevokeRefreshBody>() {

        /**
         * A null value becomes JSON null. Otherwise the output is an object with client_id,
         * client_secret and token in that order; a default instance, for example, writes all three
         * as "".
         */
        @Throws(IOException::class)
        override fun write(jsonWriter: JsonWriter, value: RevokeRefreshBody?) {
            if (value == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            if (value.clientId != null) {
                jsonWriter.name("client_id")
                TypeAdapters.STRING.write(jsonWriter, value.clientId)
            } else if (value.clientId == null) {
                throw IOException("getClientId() cannot be null")
            }
            if (value.clientSecret != null) {
                jsonWriter.name("client_secret")
                TypeAdapters.STRING.write(jsonWriter, value.clientSecret)
            } else if (value.clientSecret == null) {
                throw IOException("getClientSecret() cannot be null")
            }
            if (value.token != null) {
                jsonWriter.name("token")
                TypeAdapters.STRING.write(jsonWriter, value.token)
            } else if (value.token == null) {
                throw IOException("getToken() cannot be null")
            }
            jsonWriter.endObject()
        }

        /**
         * Non-object input other than null is skipped and yields null, so callers must handle a
         * null result even when the stream held a value.
         */
        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): RevokeRefreshBody? {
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
            // Because fields start at their defaults, an object missing token, for example, still
            // parses and leaves token as "".
            val revokeRefreshBody = RevokeRefreshBody()

            while (jsonReader.hasNext()) {
                // Later duplicates overwrite earlier values, and other keys are skipped so the
                // reader advances past their values.
                when (jsonReader.nextName()) {
                    "client_id" -> revokeRefreshBody.clientId = TypeAdapters.STRING.read(jsonReader)
                    "client_secret" -> revokeRefreshBody.clientSecret =
                        TypeAdapters.STRING.read(jsonReader)
                    "token" -> revokeRefreshBody.token = TypeAdapters.STRING.read(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            jsonReader.endObject()
            if (revokeRefreshBody.clientId == null) {
                throw IOException("getClientId() cannot be null")
            } else if (revokeRefreshBody.clientSecret == null) {
                throw IOException("getClientSecret() cannot be null")
            } else if (revokeRefreshBody.token == null) {
                throw IOException("getToken() cannot be null")
            }
            return revokeRefreshBody
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<RevokeRefreshBody> = TypeToken.get(RevokeRefreshBody::class.java)
        }
    }
}
