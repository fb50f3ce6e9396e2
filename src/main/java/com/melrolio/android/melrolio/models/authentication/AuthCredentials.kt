/*
 * Holds a username and password pair and converts it to and from a JSON object with exactly those
 * two keys, using a hand-written streaming Gson adapter. Reading peeks at the next token and
 * returns null for JSON null or any non-object value. Otherwise it fills a default instance key by
 * key. Writing emits the object with username first and password second, and TYPE_TOKEN gives
 * callers the type to match when registering the adapter.
 */
package com.melrolio.android.melrolio.models.authentication

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Both properties default to the empty string, so a JSON object missing either key reads as an
 * instance with that field empty rather than failing.
 */
data class AuthCredentials(
    @SerializedName(value = "username") var username: String = "",
    @SerializedName(value = "password") var password: String = ""
) {

    class TypeAdapter constructor(private val mGson: Gson?) : com.google.gson.TypeAdapter<AuthCredentials>() {

        // { username: "", password: "" }
        @Throws(IOException::class)
        override fun read(reader: JsonReader): AuthCredentials? {
            val token: JsonToken = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != token) {
                // Skipping consumes the whole value, including any nested arrays or objects, so a
                // reader in the middle of a larger document stays positioned just after it.
                reader.skipValue()
                return null
            }

            reader.beginObject()
            val instance: AuthCredentials = AuthCredentials()
            while (reader.hasNext()) {
                val name: String = reader.nextName()
                // Keys may arrive in any order, and a repeated key keeps its last value. Gson's
                // string adapter also reads a number or boolean as its text.
                when (name) {
                    "username" -> instance.username = TypeAdapters.STRING.read(reader)
                    "password" -> instance.password = TypeAdapters.STRING.read(reader)

                    // ignore unknown properties
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            // Verify required object properties
            when {
                instance.username == null -> throw IOException("getUsername() cannot be null")
                instance.password == null -> throw IOException("getPassword() cannot be null")
            }

            return instance
        }

        // { username: "", password: "" }
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, instance: AuthCredentials?) {
            if (null == instance) {
                writer.nullValue()
                return
            }

            writer.beginObject()
            when {
                instance.username != null -> {
                    writer.name("username")
                    TypeAdapters.STRING.write(writer, instance.username)
                }
                instance.username == null -> throw IOException("getUsername() cannot be null")
            }
            when {
                instance.password != null -> {
                    writer.name("password")
                    TypeAdapters.STRING.write(writer, instance.password)
                }
                instance.password == null -> throw IOException("getPassword() cannot be null")
            }
            writer.endObject()
        }

        companion object {
            /**
             * Exposed as a static field so Java code can read
             * AuthCredentials.TypeAdapter.TYPE_TOKEN directly instead of going through the
             * companion object.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<AuthCredentials> = TypeToken.get(AuthCredentials::class.java)
        }
    }
}
