/*
 * Serializes a partial user update with Gson, where each of the nine optional string fields is
 * sent only when it is set. write emits a key only for non-null properties, so a patch with just
 * zipCode = "12345" produces {"zipCode":"12345"} and omits the rest; there is no way to write an
 * explicit JSON null for a field. read mirrors this by starting from an all-null UserPatch and
 * filling only the keys present, so absent keys and null keys both end as null.
 */
package com.melrolio.android.melrolio.models.ccmp.user

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

data class UserPatch @JvmOverloads constructor(
    @SerializedName("givenName")
    var givenName: String? = null,

    @SerializedName("middleName")
    var middleName: String? = null,

    @SerializedName("surname")
    var surname: String? = null,

    @SerializedName("email")
    var email: String? = null,

    @SerializedName("address")
    var address: String? = null,

    @SerializedName("city")
    var city: String? = null,

    @SerializedName("state")
    var state: String? = null,

    @SerializedName("zipCode")
    var zipCode: String? = null,

    @SerializedName("phoneExtension")
    var phoneExtension: String? = null
) {

    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<UserPatch>() {

        override fun write(out: JsonWriter, value: UserPatch?) {
            if(value == null) {
                out.nullValue()
                return
            }

            // Fields are written in declaration order, and each is guarded so that an unset
            // property leaves no key at all in the output object.
            out.beginObject()
            if (value.givenName != null) {
                out.name("givenName")
                TypeAdapters.STRING.write(out, value.givenName)
            }
            if (value.middleName != null) {
                out.name("middleName")
                TypeAdapters.STRING.write(out, value.middleName)
            }
            if (value.surname != null) {
                out.name("surname")
                TypeAdapters.STRING.write(out, value.surname)
            }
            if (value.email != null) {
                out.name("email")
                TypeAdapters.STRING.write(out, value.email)
            }
            if (value.address != null) {
                out.name("address")
                TypeAdapters.STRING.write(out, value.address)
            }
            if (value.city != null) {
                out.name("city")
                TypeAdapters.STRING.write(out, value.city)
            }
            if (value.state != null) {
                out.name("state")
                TypeAdapters.STRING.write(out, value.state)
            }
            if (value.zipCode != null) {
                out.name("zipCode")
                TypeAdapters.STRING.write(out, value.zipCode)
            }
            if (value.phoneExtension != null) {
                out.name("phoneExtension")
                TypeAdapters.STRING.write(out, value.phoneExtension)
            }
            out.endObject()
        }

        override fun read(`in`: JsonReader): UserPatch? {
            // Same contract as the UserCallingContext adapter: a JSON null returns null, and any
            // non-object value is skipped and returns null instead of throwing.
            when(`in`.peek()) {
                JsonToken.NULL -> {
                    `in`.nextNull()
                    return null
                }
                JsonToken.BEGIN_OBJECT -> {
                }
                else -> {
                    `in`.skipValue()
                    return null
                }
            }
            `in`.beginObject()
            val value = UserPatch()
            while(`in`.hasNext()) {
                // Keys are matched exactly and case-sensitively. Unknown keys are skipped, and a
                // repeated key keeps its last value because each match overwrites the property.
                when(`in`.nextName()) {
                    "givenName" -> {
                        // TypeAdapters.STRING returns null for a JSON null and also accepts
                        // numbers and booleans as text, so "zipCode": 12345 is read as the string
                        // "12345".
                        value.givenName = TypeAdapters.STRING.read(`in`)
                    }
                    "middleName" -> {
                        value.middleName = TypeAdapters.STRING.read(`in`)
                    }
                    "surname" -> {
                        value.surname = TypeAdapters.STRING.read(`in`)
                    }
                    "email" -> {
                        value.email = TypeAdapters.STRING.read(`in`)
                    }
                    "address" -> {
                        value.address = TypeAdapters.STRING.read(`in`)
                    }
                    "city" -> {
                        value.city = TypeAdapters.STRING.read(`in`)
                    }
                    "state" -> {
                        value.state = TypeAdapters.STRING.read(`in`)
                    }
                    "zipCode" -> {
                        value.zipCode = TypeAdapters.STRING.read(`in`)
                    }
                    "phoneExtension" -> {
                        value.phoneExtension = TypeAdapters.STRING.read(`in`)
                    }
                    else -> {
                        `in`.skipValue()
                    }
                }
            }
            `in`.endObject()

            // No field is required, so an empty object {} returns a patch with every property
            // null.
            return value
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<UserPatch> = TypeToken.get(UserPatch::class.java)
        }
    }
}
