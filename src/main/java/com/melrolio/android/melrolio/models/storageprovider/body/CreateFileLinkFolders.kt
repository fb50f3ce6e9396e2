/*
 * Converts the folder part of a create-file-link request, which holds a single folderId string, to
 * and from JSON with a hand-written Gson stream adapter. read fills a default-constructed instance
 * from the object's keys, and write emits the one key. A JSON null and a Kotlin null map to each
 * other.
 */
package com.melrolio.android.melrolio.models.storageprovider.body

import com.google.gson.Gson
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException

data class CreateFileLinkFolders(
    @SerializedName("folderId")
    var folderId: String = ""
) {
    class TypeAdapter internal constructor(private val gson: Gson) : com.google.gson.TypeAdapter<CreateFileLinkFolders>() {

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): CreateFileLinkFolders? {
            val token = `in`.peek()
            return when (token) {
                JsonToken.NULL -> {
                    `in`.nextNull()
                    null
                }
                JsonToken.BEGIN_OBJECT -> {
                    `in`.beginObject()
                    // A missing folderId key leaves the empty-string default, so {} reads as an
                    // instance with folderId "" instead of failing.
                    val builder = CreateFileLinkFolders()
                    while (`in`.hasNext()) {
                        val name = `in`.nextName()
                        when (name) {
                            "folderId" -> {
                                (builder.folderId) = TypeAdapters.STRING.read(`in`)
                            }
                            else -> {
                                // Any key other than folderId is skipped along with its full
                                // value, so extra fields in the JSON are ignored.
                                `in`.skipValue()
                            }
                        }
                    }
                    `in`.endObject()

                    if (builder.folderId == null) {
                        throw IOException("getFolderId() cannot be null")
                    }

                    builder
                }
                else -> {
                    // A token that is neither null nor an object is consumed and read as null
                    // instead of throwing.
                    `in`.skipValue()
                    null
                }
            }
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: CreateFileLinkFolders?) {
            if (value == null) {
                out.nullValue()
                return
            }
            // A non-null value is written as a one-key object, for example {"folderId":"abc"}.
            out.beginObject()
            if (value.folderId != null) {
                out.name("folderId")
                TypeAdapters.STRING.write(out, value.folderId)
            } else if (value.folderId == null) {
                throw IOException("getFolderId() cannot be null")
            }
            out.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<CreateFileLinkFolders> = TypeToken.get(CreateFileLinkFolders::class.java)
        }
    }
}
