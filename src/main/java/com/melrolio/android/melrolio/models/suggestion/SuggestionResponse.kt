/*
 * Model for a suggestion's text, with a hand-written Gson TypeAdapter. read maps a JSON object to
 * a SuggestionResponse and keeps only the text field. write emits an object with a single text
 * entry, or a JSON null.
 */
package com.melrolio.android.melrolio.models.suggestion

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

data class SuggestionResponse(
    @SerializedName("text")
    var text: String = ""
) {
    //region TypeAdapter
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SuggestionResponse>() {

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<SuggestionResponse> = TypeToken.get(SuggestionResponse::class.java)
        }

        @Throws(IOException::class)
        override fun read(reader: JsonReader): SuggestionResponse? {
            val peek = reader.peek()
            // A JSON null reads as a null response. Any other non-object value is skipped whole
            // and also yields null, so a malformed entry does not stop reading of the surrounding
            // stream.
            if (JsonToken.NULL == peek) {
                reader.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != peek) {
                reader.skipValue()
                return null
            }
            reader.beginObject()
            // Fields missing from the JSON leave text at its default value, so an empty object
            // still reads as a response.
            val response = SuggestionResponse()
            while (reader.hasNext()) {
                val name = reader.nextName()
                // Unknown keys are skipped, so extra fields are ignored. If text appears twice,
                // the last value wins.
                when(name) {
                    "text" -> response.text = TypeAdapters.STRING.read(reader)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            return response.apply {
                if (text == null) {
                    throw IOException("getText() cannot be null")
                }
            }
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: SuggestionResponse?) {
            value?.let {
                writer.beginObject()
                when {
                    value.text != null -> {
                        writer.name("text")
                        TypeAdapters.STRING.write(writer, value.text)
                    }
                    value.text == null -> throw IOException("getText() cannot be null")
                }
                writer.endObject()
            }
            // A null value writes a JSON null instead of an object.
            if (value == null) {
                writer.nullValue()
            }
        }
    }
}
