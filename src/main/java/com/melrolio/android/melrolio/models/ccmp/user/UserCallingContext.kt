/*
 * Converts a calling context holding one permission level to and from a JSON object with Gson. The
 * nested adapter hands the permission value to whatever adapter the supplied Gson instance returns
 * for UserPermissions, so that Gson must already be able to handle the enum. Reading starts from a
 * default of NONE, so an object that lacks the userPermissions key yields NONE rather than
 * failing.
 */
package com.melrolio.android.melrolio.models.ccmp.user

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

data class UserCallingContext(
    @SerializedName("userPermissions")
    var userPermissions: UserPermissions = UserPermissions.NONE
) {
    class TypeAdapter(private val gson: Gson): com.google.gson.TypeAdapter<UserCallingContext>() {
        /**
         * Looked up once when the adapter is built and reused by both write and read.
         */
        private val permissionsAdapter = gson.getAdapter(TypeToken.get(UserPermissions::class.java))

        override fun write(out: JsonWriter, value: UserCallingContext?) {
            if(value == null) {
                out.nullValue()
                return
            }

            out.beginObject()
            when {
                value.userPermissions != null -> {
                    out.name("userPermissions")
                    permissionsAdapter.write(out, value.userPermissions)
                }
                value.userPermissions == null -> {
                    throw IOException("getUserPermissions() cannot be null")
                }
            }
            out.endObject()
        }

        override fun read(`in`: JsonReader): UserCallingContext? {
            // A JSON null maps to a null result. Any token that is not an object, such as a
            // string, number or array, is consumed and also returns null, which leaves the reader
            // positioned after it so the enclosing parse can continue.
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
            val value = UserCallingContext()
            while(`in`.hasNext()) {
                when(`in`.nextName()) {
                    "userPermissions" -> {
                        value.userPermissions = permissionsAdapter.read(`in`)
                    }
                    else -> {
                        `in`.skipValue()
                    }
                }
            }
            `in`.endObject()

            if (value.userPermissions == null) throw IOException("getUserPermissions() cannot be null")

            return value
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<UserCallingContext> = TypeToken.get(UserCallingContext::class.java)
        }
    }
}
