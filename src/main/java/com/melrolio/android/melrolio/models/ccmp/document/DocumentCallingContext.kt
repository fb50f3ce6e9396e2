/*
 * Holds a document's favorite flag and its UserPermissions value, and converts them to and from
 * JSON with a hand-written Gson adapter. Reading builds a default instance, overwrites only the
 * keys it finds, and skips unknown keys. A JSON null, or any value that is not an object, reads as
 * null. Writing emits isFavorite first, then userPermissions through the adapter Gson supplies for
 * that type.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import java.io.IOException

data class DocumentCallingContext (
    @SerializedName("isFavorite")
    var isFavorite: Boolean = false,

    @SerializedName("userPermissions")
    var userPermissions: UserPermissions = UserPermissions.NONE
) {
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<DocumentCallingContext>() {
        /**
         * Fetched once per adapter from the same Gson, so any registration Gson holds for
         * UserPermissions applies to both read and write.
         */
        private val userPermissionsAdapter: com.google.gson.TypeAdapter<UserPermissions> = gson.getAdapter(TypeToken.get(UserPermissions::class.java))

        @Throws(IOException::class)
        override fun read(reader: JsonReader): DocumentCallingContext? {
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            } else if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                // Consuming the value keeps the reader positioned for the caller before treating
                // it as absent.
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Defaults survive for missing keys, so {"isFavorite":true} gives permissions NONE.
            val o =  DocumentCallingContext()
            while (reader.hasNext()) {
                val name = reader.nextName()
                when(name) {
                    "isFavorite" -> o.isFavorite = PrimitiveBooleanTypeAdapter.read(reader, o.isFavorite)
                    "userPermissions" -> o.userPermissions = userPermissionsAdapter.read(reader)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            // If the nested adapter yields null, for example for an explicit "userPermissions":
            // null, the whole read fails instead of returning an object with null permissions.
            if (o.userPermissions == null) {
                throw IOException("getUserPermissions() cannot be null")
            }

            return o
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: DocumentCallingContext?) {
            if (value == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()
            writer.name("isFavorite")
            writer.value(value.isFavorite)
            if (value.userPermissions != null) {
                writer.name("userPermissions")
                userPermissionsAdapter.write(writer, value.userPermissions)
            } else if (value.userPermissions == null) {
                throw IOException("getUserPermissions() cannot be null")
            }

            writer.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<DocumentCallingContext> = TypeToken.get(
                DocumentCallingContext::class.java)
        }
    }
}
