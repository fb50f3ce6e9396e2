/*
 * Holds one highlight entry, made of a field name and its text fragments, with a hand-written Gson
 * adapter. Reading fills a fresh Highlight from the known keys and skips the rest. Writing emits
 * only non-null fields, so a round trip keeps missing fields missing instead of turning them into
 * JSON nulls.
 */
package com.melrolio.android.melrolio.models.search

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters

data class Highlight(
    @SerializedName("field") var field: String? = null,
    @SerializedName("fragments") var fragments: List<String>? = null
) {
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<Highlight>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Highlight> =
                TypeToken.get(Highlight::class.java)
        }

        /**
         * Built from Gson's built-in string adapter rather than looked up through gson, so
         * fragments are read with that adapter no matter which adapters the Gson instance has
         * registered.
         */
        private val fragmentsAdapter =
            KnownTypeAdapters.ListTypeAdapter(TypeAdapters.STRING, KnownTypeAdapters.ListInstantiator())

        override fun read(reader: JsonReader): Highlight? {
            val peek = reader.peek()
            return when (peek) {
                JsonToken.BEGIN_OBJECT -> {
                    reader.beginObject()
                    val highlight =
                        Highlight()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "field" -> highlight.field = TypeAdapters.STRING.read(reader)
                            "fragments" -> highlight.fragments = fragmentsAdapter.read(reader)

                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    highlight
                }
                // An explicit JSON null is consumed and gives a null Highlight. Any other token
                // that is not an object is skipped and also gives null.
                JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }
                else -> {
                    reader.skipValue()
                    null
                }
            }
        }

        override fun write(writer: JsonWriter, highlight: Highlight?) {
            if (highlight == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            // field and fragments are written independently, so a highlight with only fragments
            // produces an object with no field key.
            if (highlight.field != null) {
                writer.name("field")
                TypeAdapters.STRING.write(writer, highlight.field)
            }
            if (highlight.fragments != null) {
                writer.name("fragments")
                fragmentsAdapter.write(writer, highlight.fragments)
            }
            writer.endObject()
        }
    }
}
