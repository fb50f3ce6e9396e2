/*
 * Defines a patch body holding an optional folder id, plus a Gson adapter that writes and reads it
 * by hand. Writing leaves out folderId when it is null, so a patch with no folder is written as
 * {}. Reading ignores every key other than folderId and returns null for a JSON null or any
 * non-object value.
 */
package com.melrolio.android.melrolio.models.ccmp.folder

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * folderId defaults to null, so an instance read from {} or from an object without that key has no
 * folder id.
 */
data class DocumentFolderPatch(
    @SerializedName("folderId")
    var folderId: String? = null
) {
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<DocumentFolderPatch>() {
        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: DocumentFolderPatch?) {
            if (value == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            if (value.folderId != null) { // check nullable
                out.name("folderId")
                TypeAdapters.STRING.write(out, value.folderId)
            }
            out.endObject()
        }

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): DocumentFolderPatch? {
            val peeked = `in`.peek()
            if (JsonToken.NULL == peeked) {
                `in`.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != peeked) {
                `in`.skipValue()
                return null
            }
            `in`.beginObject()
            val t = DocumentFolderPatch()
            while (`in`.hasNext()) {
                val name = `in`.nextName()
                // A JSON null for folderId reads back as null, the same as a missing key, and
                // skipValue on other keys keeps the reader lined up for the next name.
                when (name) {
                    "folderId" -> t.folderId = TypeAdapters.STRING.read(`in`)
                    else -> `in`.skipValue()
                }
            }
            `in`.endObject()
            return t
        }

        companion object {
            val TYPE_TOKEN = TypeToken.get(DocumentFolderPatch::class.java)
        }

    }
}
