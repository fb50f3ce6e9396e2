/*
 * Holds the password fields of a user patch: a new password or a flag to keep the existing one,
 * plus an expiration given as a date or a number of days. A hand-written Gson TypeAdapter converts
 * it to and from JSON. read fills a default-constructed PasswordUserPatch from whatever keys are
 * present, and write emits only the nullable fields that are set, always including the
 * useExistingPassword flag. The expiration date goes through an EpochDateTypeAdapter instance
 * owned by the adapter.
 */
package com.melrolio.android.melrolio.models.ccmp.user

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
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import java.io.IOException
import java.util.Date

/**
 * All properties default to null or false, so PasswordUserPatch() is written by the adapter below
 * as {"useExistingPassword":false}.
 */
data class PasswordUserPatch(
        @SerializedName("password")
        var password: String? = null,

        @SerializedName("useExistingPassword")
        var useExistingPassword: Boolean = false,

        @SerializedName("passwordExpirationDate")
        @JsonAdapter(EpochDateTypeAdapter::class)
        var passwordExpirationDate: Date? = null,

        @SerializedName("passwordExpirationDays")
        var passwordExpirationDays: Int? = null
) {
    /**
     * Type adapter for serializing and deserializing [PasswordUserPatch] object to JSON
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<PasswordUserPatch>() {
        /**
         * nullSafe wraps the date adapter so a JSON null reads as a null Date and a null Date
         * writes JSON null, without the wrapped adapter ever receiving null.
         */
        private val passwordExpirationDateAdapter = EpochDateTypeAdapter().nullSafe()

        companion object {
            /**
             * Reference to the companion Type Token
             */
            @JvmField
            val TYPE_TOKEN = TypeToken.get(PasswordUserPatch::class.java)
        }

        /**
         * As outlined by [com.google.gson.TypeAdapter],
         * Deserialize a [JsonReader] into a [PasswordUserPatch] object.
         *
         * @param reader Reader for deserializing the JSON string that is [String] based
         * @return a [PasswordUserPatch] object built from the JSON string
         * @throws [IOException]
         */
        @Throws(IOException::class)
        override fun read(reader: JsonReader): PasswordUserPatch? {
            // A JSON null yields null, an object is opened, and any other value is skipped whole
            // and yields null, keeping the reader aligned for the caller.
            when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    return null
                }

                JsonToken.BEGIN_OBJECT -> {
                    reader.beginObject()
                }

                else -> {
                    reader.skipValue()
                    return null
                }
            }

            // Password patch information
            val passwordUserPatch = PasswordUserPatch()

            while (reader.hasNext()) {
                // Get the next field name
                val fieldName = reader.nextName()

                // No field is checked after the loop, so missing keys keep their defaults, e.g.
                // {"password":"x"} gives useExistingPassword false and both expiration fields
                // null; unknown keys are skipped.
                when (fieldName) {
                    "password" -> passwordUserPatch.password = TypeAdapters.STRING.read(reader)
                    "useExistingPassword" -> passwordUserPatch.useExistingPassword = PrimitiveBooleanTypeAdapter.read(reader, passwordUserPatch.useExistingPassword)
                    "passwordExpirationDate" -> passwordUserPatch.passwordExpirationDate = passwordExpirationDateAdapter.read(reader)
                    "passwordExpirationDays" -> passwordUserPatch.passwordExpirationDays = KnownTypeAdapters.INTEGER.read(reader)
                    else -> reader.skipValue()
                }
            }

            // Consumes the closing brace so the enclosing reader continues after this object.
            reader.endObject()

            return passwordUserPatch
        }

        /**
         * As outlined by [com.google.gson.TypeAdapter],
         * Serialize the [PasswordUserPatch] object into a JSON object.
         *
         * @param writer Writer for serializing the JSON string that is [String] based
         * @throws [IOException]
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, passwordUserPatch: PasswordUserPatch?) {
            if (passwordUserPatch == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()

            // String
            if (passwordUserPatch.password != null) {
                writer.name("password")
                TypeAdapters.STRING.write(writer, passwordUserPatch.password)
            }

            // boolean
            writer.name("useExistingPassword")
            // Written unconditionally, so the output always states whether the existing password
            // is kept, even when it is false.
            writer.value(passwordUserPatch.useExistingPassword)

            // The null-safe wrapper could write a null date itself, but this check keeps the key
            // out of the output entirely when no date is set.
            if (passwordUserPatch.passwordExpirationDate != null) {
                writer.name("passwordExpirationDate")
                passwordExpirationDateAdapter.write(writer, passwordUserPatch.passwordExpirationDate)
            }

            // Int
            if (passwordUserPatch.passwordExpirationDays != null) {
                writer.name("passwordExpirationDays")
                KnownTypeAdapters.INTEGER.write(writer, passwordUserPatch.passwordExpirationDays)
            }

            writer.endObject()
        }
    }
}
