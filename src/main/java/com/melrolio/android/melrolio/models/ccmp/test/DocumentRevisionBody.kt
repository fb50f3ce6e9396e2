/*
 * Reads and writes a single revision identifier as a JSON object with the one key
 * "DocumentRevisionId", using a hand-written Gson TypeAdapter that handles the value through
 * Gson's built-in STRING adapter.
 */
package com.melrolio.android.melrolio.models.ccmp.test

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

data class DocumentRevisionBody
(
    @SerializedName("DocumentRevisionId")
    var documentRevisionId: String = ""
)
{
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<DocumentRevisionBody>() {

        /**
         * A JSON null or any non-object value returns null; a non-object value is skipped first.
         * An object that lacks the key yields an instance that keeps the constructor's default
         * identifier.
         */
        override fun read(reader: JsonReader): DocumentRevisionBody? {
            val peek = reader.peek()
            if(JsonToken.NULL == peek){
                reader.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != peek) {
                reader.skipValue()
                return null
            }
            reader.beginObject()
            val instance: DocumentRevisionBody = DocumentRevisionBody()
            // Other keys are skipped, and a repeated DocumentRevisionId key leaves the last value.
            // Matching is case-sensitive, so "documentRevisionId" would be ignored.
            while (reader.hasNext()) {
                val name = reader.nextName()
                @Suppress("NON_EXHAUSTIVE_WHEN")
                when (name){
                    "DocumentRevisionId" -> {
                        instance.documentRevisionId = com.google.gson.internal.bind.TypeAdapters.STRING.read(reader)
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            if (null == instance.documentRevisionId)
                throw java.io.IOException("getDocumentRevisionId() cannot be null")
            return instance
        }

        /**
         * Writes a one-key object, e.g. {"DocumentRevisionId":"abc"}, or JSON null when given no
         * instance.
         */
        override fun write(writer: JsonWriter, instance: DocumentRevisionBody?) {
            if (instance == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()

            if (instance.documentRevisionId != null) {
                writer.name("DocumentRevisionId")
                com.google.gson.internal.bind.TypeAdapters.STRING.write(writer, instance.documentRevisionId)
            } else if (null == instance.documentRevisionId)
                throw java.io.IOException("getDocumentRevisionId() cannot be null")

            writer.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN = TypeToken.get(DocumentRevisionBody::class.java)
        }
    }
}
