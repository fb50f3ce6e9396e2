/*
 * Models an error payload of two strings, error and errorDescription, and maps errorDescription to
 * the snake_case JSON key error_description. A hand-written streaming Gson adapter reads and
 * writes the two-key object and returns null for JSON null or non-object input. isValid lets
 * callers check whether a parsed object carried both values.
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

data class AuthError(
    @SerializedName(value = "error") var error: String = "",
    @SerializedName(value = "error_description") var errorDescription: String = ""
) {

    /**
     * Whitespace counts as blank, so {error: "x", error_description: " "} gives false. A default
     * instance, or one read from an object missing either key, also gives false because both
     * defaults are empty.
     */
    fun isValid(): Boolean = error.isNotBlank() && errorDescription.isNotBlank()

    class TypeAdapter constructor(private val mGson: Gson?) : com.google.gson.TypeAdapter<AuthError>() {

        // { error: "", error_description: "" }
        @Throws(IOException::class)
        override fun read(reader: JsonReader): AuthError? {
            val token: JsonToken = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != token) {
                // A string or array in place of the object is consumed and yields null, so callers
                // get null both for an explicit JSON null and for a wrongly shaped body.
                reader.skipValue()
                return null
            }

            reader.beginObject()
            val instance: AuthError = AuthError()
            while (reader.hasNext()) {
                val key: String = reader.nextName()
                // The JSON key is matched here, not the Kotlin property name, so a body that uses
                // errorDescription is skipped as unknown and leaves the description empty.
                when (key) {
                    "error" -> instance.error = TypeAdapters.STRING.read(reader)
                    "error_description" -> instance.errorDescription = TypeAdapters.STRING.read(reader)

                    // ignore unknown properties
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            // Verify required object properties
            when {
                instance.error == null -> throw IOException("getError() cannot be null")
                instance.errorDescription == null -> throw IOException("getErrorDescription() cannot be null")
            }

            return instance
        }

        // { error: "", error_description: "" }
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, instance: AuthError?) {
            if (null == instance) {
                writer.nullValue()
                return
            }

            writer.beginObject()
            when {
                instance.error != null -> {
                    writer.name("error")
                    TypeAdapters.STRING.write(writer, instance.error)
                }
                instance.error == null -> throw IOException("getError() cannot be null")
            }
            when {
                instance.errorDescription != null -> {
                    // Written under the snake_case key so the output reads back through the
                    // matching branch in read.
                    writer.name("error_description")
                    TypeAdapters.STRING.write(writer, instance.errorDescription)
                }
                instance.errorDescription == null -> throw IOException("getErrorDescription() cannot be null")
            }
            writer.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<AuthError> = TypeToken.get(AuthError::class.java)
        }
    }
}
