/*
 * Maps an admin's partial user update to and from JSON by hand, with no reflection on the read and
 * write path. The data class holds only nullable fields. Its nested TypeAdapter writes just the
 * fields that are set. Reading goes the other way: it fills a fresh all-null instance from
 * whichever keys are present. The three date fields share one conversion, EpochDateTypeAdapter.
 * Every key string in the adapter has to match its @SerializedName, because the adapter spells
 * each one out again.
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
import java.io.IOException
import java.util.Date

data class AdminUserPatch @JvmOverloads constructor(

        @SerializedName("username") var username: String? = null,
        @SerializedName("givenName") var givenName: String? = null,
        @SerializedName("middleName") var middleName: String? = null,
        @SerializedName("surname") var surname: String? = null,
        @SerializedName("email") var email: String? = null,
        @JsonAdapter(EpochDateTypeAdapter::class) @SerializedName("startDate") var startDate: Date? = null,
        @JsonAdapter(EpochDateTypeAdapter::class) @SerializedName("endDate") var endDate: Date? = null,
        @SerializedName("address") var address: String? = null,
        @SerializedName("city") var city: String? = null,
        @SerializedName("state") var state: String? = null,
        @SerializedName("zipCode") var zipCode: String? = null,
        @SerializedName("notes") var notes: String? = null,
        @SerializedName("phoneExtension") var phoneExtension: String? = null,
        @JsonAdapter(EpochDateTypeAdapter::class) @SerializedName("passwordExpirationDate") var passwordExpirationDate: Date? = null,
        @SerializedName("passwordExpirationDays") var passwordExpirationDays: Int? = null

) {
    // The nested name shadows Gson's TypeAdapter, so Gson's is written out with its package here.
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<AdminUserPatch>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<AdminUserPatch> = TypeToken.get(AdminUserPatch::class.javaObjectType)
        }

        /**
         * nullSafe() makes the wrapped adapter turn a JSON null into a null Date without calling
         * EpochDateTypeAdapter. That covers read, where a key such as "startDate": null can
         * appear. Write already checks for null before it gets here.
         */
        private val startDateAdapter: com.google.gson.TypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        private val endDateAdapter: com.google.gson.TypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        private val passwordExpirationDateAdapter: com.google.gson.TypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()


        /**
         * Emits the keys in the fixed order of the properties, whatever order they were set in.
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: AdminUserPatch?) {
            // A null patch becomes a JSON null literal, not an empty object.
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            if (value.username != null) {
                writer.name("username")
                TypeAdapters.STRING.write(writer, value.username)
            }
            if (value.givenName != null) {
                writer.name("givenName")
                TypeAdapters.STRING.write(writer, value.givenName)
            }
            if (value.middleName != null) {
                writer.name("middleName")
                TypeAdapters.STRING.write(writer, value.middleName)
            }
            if (value.surname != null) {
                writer.name("surname")
                TypeAdapters.STRING.write(writer, value.surname)
            }
            if (value.email != null) {
                writer.name("email")
                TypeAdapters.STRING.write(writer, value.email)
            }
            if (value.startDate != null) {
                writer.name("startDate")
                startDateAdapter.write(writer, value.startDate)
            }
            if (value.endDate != null) {
                writer.name("endDate")
                endDateAdapter.write(writer, value.endDate)
            }
            if (value.address != null) {
                writer.name("address")
                TypeAdapters.STRING.write(writer, value.address)
            }
            if (value.city != null) {
                writer.name("city")
                TypeAdapters.STRING.write(writer, value.city)
            }
            if (value.state != null) {
                writer.name("state")
                TypeAdapters.STRING.write(writer, value.state)
            }
            if (value.zipCode != null) {
                writer.name("zipCode")
                TypeAdapters.STRING.write(writer, value.zipCode)
            }
            if (value.notes != null) {
                writer.name("notes")
                TypeAdapters.STRING.write(writer, value.notes)
            }
            if (value.phoneExtension != null) {
                writer.name("phoneExtension")
                TypeAdapters.STRING.write(writer, value.phoneExtension)
            }
            if (value.passwordExpirationDate != null) {
                writer.name("passwordExpirationDate")
                passwordExpirationDateAdapter.write(writer, value.passwordExpirationDate)
            }
            // The Int? is handed to stag's INTEGER adapter. It is only reached when the value is
            // non-null.
            if (value.passwordExpirationDays != null) {
                writer.name("passwordExpirationDays")
                KnownTypeAdapters.INTEGER.write(writer, value.passwordExpirationDays)
            }
            writer.endObject()
        }

        /**
         * Returns null in two cases: a JSON null, or any token that is not an object. In both
         * cases one value is consumed, so the reader stays aligned for whatever comes after.
         */
        @Throws(IOException::class)
        override fun read(reader: JsonReader): AdminUserPatch? {
            val jsonToken = reader.peek()
            if (JsonToken.NULL == jsonToken) {
                reader.nextNull()
                return null
            }

            // A string, number or array in this position is skipped silently rather than raising
            // an error, and the caller receives null.
            if (JsonToken.BEGIN_OBJECT != jsonToken) {
                reader.skipValue()
                return null
            }
            reader.beginObject()
            // Starts from the all-null defaults. A key missing from the input and a key given as
            // JSON null both leave the property null, so the two cannot be told apart after
            // reading.
            val returning = AdminUserPatch()
            while (reader.hasNext()) {
                val name = reader.nextName()
                // Keys may come in any order. If a key repeats, the last value wins because each
                // branch just assigns. Names not listed here fall through to skipValue, which also
                // consumes nested objects or arrays, so unknown fields do not break parsing.
                when (name) {
                    "username" -> {
                        returning.username = TypeAdapters.STRING.read(reader)
                    }
                    "givenName" -> {
                        returning.givenName = TypeAdapters.STRING.read(reader)
                    }
                    "middleName" -> {
                        returning.middleName = TypeAdapters.STRING.read(reader)
                    }
                    "surname" -> {
                        returning.surname = TypeAdapters.STRING.read(reader)
                    }
                    "email" -> {
                        returning.email = TypeAdapters.STRING.read(reader)
                    }
                    "startDate" -> {
                        returning.startDate = startDateAdapter.read(reader)
                    }
                    "endDate" -> {
                        returning.endDate = endDateAdapter.read(reader)
                    }
                    "address" -> {
                        returning.address = TypeAdapters.STRING.read(reader)
                    }
                    "city" -> {
                        returning.city = TypeAdapters.STRING.read(reader)
                    }
                    "state" -> {
                        returning.state = TypeAdapters.STRING.read(reader)
                    }
                    "zipCode" -> {
                        returning.zipCode = TypeAdapters.STRING.read(reader)
                    }
                    "notes" -> {
                        returning.notes = TypeAdapters.STRING.read(reader)
                    }
                    "phoneExtension" -> {
                        returning.phoneExtension = TypeAdapters.STRING.read(reader)
                    }
                    "passwordExpirationDate" -> {
                        returning.passwordExpirationDate = passwordExpirationDateAdapter.read(reader)
                    }
                    "passwordExpirationDays" -> {
                        returning.passwordExpirationDays = KnownTypeAdapters.INTEGER.read(reader)
                    }
                    else -> reader.skipValue()
                }
            }
            // Consumes the closing brace. Without it, a parent adapter reading an enclosing array
            // or object would find the reader still inside this object.
            reader.endObject()
            return returning
        }
    }
}
