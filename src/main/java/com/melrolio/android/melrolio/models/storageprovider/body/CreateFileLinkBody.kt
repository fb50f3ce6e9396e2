/*
 * Converts the request body for creating a file link to and from JSON with a hand-written Gson
 * stream adapter instead of reflection. The adapter gets the adapters for the nested source and
 * folder objects once from the given Gson instance. read walks the object's keys and fills a
 * default-constructed body, and write emits the three keys in a fixed order. In both directions a
 * JSON null and a Kotlin null map to each other.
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

data class CreateFileLinkBody(
    @SerializedName("source")
    var source: CreateFileLinkSource = CreateFileLinkSource(),

    @SerializedName("folder")
    var folder: CreateFileLinkFolders = CreateFileLinkFolders(),

    @SerializedName("name")
    var name: String = ""

) {
    class TypeAdapter internal constructor(private val gson: Gson) : com.google.gson.TypeAdapter<CreateFileLinkBody>() {
        /**
         * The nested adapters are looked up once per adapter instance and reused by every read and
         * write; whatever adapter this Gson instance returns for each token is what handles the
         * nested objects.
         */
        private val sourceAdapter = gson.getAdapter(CreateFileLinkSource.TypeAdapter.TYPE_TOKEN)
        private val folderAdapter = gson.getAdapter(CreateFileLinkFolders.TypeAdapter.TYPE_TOKEN)

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): CreateFileLinkBody? {
            val token = `in`.peek()
            return when (token) {
                JsonToken.NULL -> {
                    `in`.nextNull()
                    null
                }
                JsonToken.BEGIN_OBJECT -> {
                    `in`.beginObject()
                    // Reading starts from the defaults, so a key missing from the JSON keeps its
                    // default value; for example {"name":"a"} yields a body with name "a" and a
                    // default source and folder.
                    val builder = CreateFileLinkBody()
                    while (`in`.hasNext()) {
                        val name = `in`.nextName()
                        when (name) {
                            "source" -> {
                                (builder.source) = sourceAdapter.read(`in`)
                            }
                            "folder" -> {
                                (builder.folder) = folderAdapter.read(`in`)
                            }
                            "name" -> {
                                (builder.name) = TypeAdapters.STRING.read(`in`)
                            }
                            else -> {
                                // An unknown key has its whole value consumed, nested objects
                                // included, so the reader is left on the next key.
                                `in`.skipValue()
                            }
                        }
                    }
                    `in`.endObject()

                    if (builder.source == null) {
                        throw IOException("getSource() cannot be null")
                    }

                    if (builder.folder == null) {
                        throw IOException("getFolder() cannot be null")
                    }

                    if (builder.name == null) {
                        throw IOException("getName() cannot be null")
                    }

                    builder
                }
                else -> {
                    // Any other top-level token, such as an array or a string, is consumed and
                    // read as no value instead of raising an error.
                    `in`.skipValue()
                    null
                }
            }
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: CreateFileLinkBody?) {
            if (value == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            // Keys are written in the fixed order source, folder, name, and each nested value is
            // handed to its own adapter.
            if (value.source != null) {
                out.name("source")
                sourceAdapter.write(out, value.source)
            } else if (value.source == null) {
                throw IOException("getSource() cannot be null")
            }
            if (value.folder != null) {
                out.name("folder")
                folderAdapter.write(out, value.folder)
            } else if (value.folder == null) {
                throw IOException("getFolder() cannot be null")
            }
            if (value.name != null) {
                out.name("name")
                TypeAdapters.STRING.write(out, value.name)
            } else if (value.name == null) {
                throw IOException("getName() cannot be null")
            }
            out.endObject()
        }

        companion object {
            /**
             * Exposed as a plain static field so Java callers can pass it to Gson.getAdapter, the
             * same way this file uses the nested types' tokens.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<CreateFileLinkBody> = TypeToken.get(CreateFileLinkBody::class.java)
        }
    }
}
