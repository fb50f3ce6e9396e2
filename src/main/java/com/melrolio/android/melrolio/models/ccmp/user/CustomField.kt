/*
 * Converts a record that pairs a CCMPObject with value and note strings to and from JSON for Gson,
 * streaming tokens directly instead of using reflection. write emits the three keys in a fixed
 * order, or JSON null for a null record. read accepts only a JSON object or null; keys it does not
 * know are skipped, and keys that are absent keep the defaults of the data class. A JSON null for
 * value or note is rejected with IOException once the whole object has been read.
 */
package com.melrolio.android.melrolio.models.ccmp.user

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import java.io.IOException

data class CustomField(
    @SerializedName("customField") var customField: CCMPObject = CCMPObject(),
    @SerializedName("value") var value: String = "",
    @SerializedName("note") var note: String = ""
) {
    /**
     * Built from a Gson instance, which it uses once to fetch the nested CCMPObject adapter.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<CustomField>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<CustomField> = TypeToken.get(CustomField::class.java)
        }

        /**
         * Looked up once per adapter, so CCMPObject uses whatever adapter the supplied Gson has
         * registered for it.
         */
        private val ccmpObjectAdapter: com.google.gson.TypeAdapter<CCMPObject> =
            gson.getAdapter(TypeToken.get(CCMPObject::class.java))

        /**
         * Keys are written in the order customField, value, note.
         */
        override fun write(writer: JsonWriter, value: CustomField?) {
            value?.let {
                writer.beginObject()

                it.customField?.let {
                    writer.name("customField")
                    ccmpObjectAdapter.write(writer, it)
                } ?: run {
                    throw IOException("getCustomField() cannot be null")
                }

                it.value?.let {
                    writer.name("value")
                    TypeAdapters.STRING.write(writer, it)
                } ?: run {
                    throw IOException("getValue() cannot be null")
                }

                it.note?.let {
                    writer.name("note")
                    TypeAdapters.STRING.write(writer, it)
                } ?: run {
                    throw IOException("getNote() cannot be null")
                }

                writer.endObject()
            } ?: run {
                writer.nullValue()
            }
        }

        /**
         * The reader ends positioned after the value it consumed, whichever branch returns.
         */
        override fun read(reader: JsonReader): CustomField? {
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            }
            // Any other token, such as a string or array, is consumed whole with skipValue, and
            // null is returned.
            if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Starting from defaults means {"value":"x"} yields an empty note and a default
            // CCMPObject.
            var object_ = CustomField()
            // These are nullable locals because STRING.read returns null for a JSON null; they are
            // checked only after the loop.
            var value: String? = object_.value
            var note: String? = object_.note

            while (reader.hasNext()) {
                // If a key is repeated, its last occurrence wins.
                when (reader.nextName()) {
                    "customField" -> object_.customField = ccmpObjectAdapter.read(reader)
                    "value" -> value = TypeAdapters.STRING.read(reader)
                    "note" -> note = TypeAdapters.STRING.read(reader)
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            object_.customField?.let {
            } ?: run {
                throw IOException("getCustomField() cannot be null")
            }

            // A JSON null for "value" throws here, whereas an absent key keeps "".
            value?.let {
                object_.value = it
            } ?: run {
                throw IOException("getValue() cannot be null")
            }

            note?.let {
                object_.note = it
            } ?: run {
                throw IOException("getNote() cannot be null")
            }

            return object_
        }
    }
}
