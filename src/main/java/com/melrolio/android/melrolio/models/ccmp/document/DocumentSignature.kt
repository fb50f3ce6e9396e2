/*
 * Holds a document's signature state and a Gson adapter for it. That state covers whether a
 * signature is required, when it is due, when it was last signed and what it requires. The adapter
 * always writes isRequired and writes each date through the epoch date adapter only when it is
 * set. Requirements go through the adapter Gson resolves for SignatureRequirements. Reading builds
 * a default instance, overwrites only the keys present and skips unknown ones.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import java.io.IOException
import java.util.Date

data class DocumentSignature(

    @SerializedName("isRequired")
    var isRequired: Boolean = false,

    @SerializedName(value = "dueOn")
    @JsonAdapter(value = EpochDateTypeAdapter::class)
    var dueOn: Date? = null,

    @SerializedName(value = "lastSignedOn")
    @JsonAdapter(value = EpochDateTypeAdapter::class)
    var lastSignedOn: Date? = null,

    @SerializedName(value = "requirements")
    var requirements: SignatureRequirements = SignatureRequirements()

) {
    internal class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<DocumentSignature>() {
        /**
         * nullSafe wraps the epoch adapter so a JSON null reads back as a null date instead of
         * reaching it.
         */
        private val dueOnAdapter = EpochDateTypeAdapter().nullSafe()
        /**
         * Fetched once at construction, so the same SignatureRequirements adapter serves every
         * read and write.
         */
        private val requirementsAdapter = gson.getAdapter(SignatureRequirements.TypeAdapter.TYPE_TOKEN)
        private val lastSignedOnAdapter = EpochDateTypeAdapter().nullSafe()

        override fun write(writer: JsonWriter?, value: DocumentSignature?) {
            if (value == null) {
                writer!!.nullValue()
                return
            }
            writer!!.beginObject()
            writer.name("isRequired")
            writer.value(value.isRequired)
            value.dueOn?.apply {
                writer.name("dueOn")
                this@TypeAdapter.dueOnAdapter.write(writer, this)
            }
            value.lastSignedOn?.apply {
                writer.name("lastSignedOn")
                this@TypeAdapter.lastSignedOnAdapter.write(writer, this)
            }
            
            value.requirements.apply {
                writer.name("requirements")
                this@TypeAdapter.requirementsAdapter.write(writer, this)
            } ?: throw IOException("getRequirements() cannot be null")

            writer.endObject()
        }

        override fun read(reader: JsonReader?): DocumentSignature? {
            // A JSON null yields a null signature; any other non-object value is consumed and also
            // yields null, so a wrongly shaped value raises no error.
            if (reader!!.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue()
                return null
            }
            // Starting from defaults means a missing isRequired stays false and a missing
            // requirements keeps a default-constructed SignatureRequirements.
            val _instance = DocumentSignature()
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "isRequired" -> _instance.isRequired = PrimitiveBooleanTypeAdapter.read(reader, _instance.isRequired)

                    "dueOn" -> _instance.dueOn = dueOnAdapter.read(reader)

                    "lastSignedOn" -> _instance.lastSignedOn = lastSignedOnAdapter.read(reader)

                    "requirements" -> _instance.requirements = requirementsAdapter.read(reader)

                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            if (_instance.requirements == null) {
                throw IOException("getRequirements() cannot be null")
            }
            return _instance
        }

        companion object {
            /**
             * JvmField exposes the token as a plain static field to Java callers.
             */
            @JvmField
            val TYPE_TOKEN = TypeToken.get(DocumentSignature::class.java)
        }
    }
}
