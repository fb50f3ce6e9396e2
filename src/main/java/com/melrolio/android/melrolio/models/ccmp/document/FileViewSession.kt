/*
 * Models one file view session, with an id and start and end times kept as raw strings, plus a
 * Gson adapter for it. Writing emits only the non-null fields through Gson's built-in string
 * adapter. Reading fills a blank instance field by field, so a missing key leaves its value null
 * and an unknown key is skipped.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class FileViewSession {

    @SerializedName(value = "id")
    var id: String? = null

    /**
     * Times are kept as the strings the JSON carries, and no date parsing happens here.
     */
    @SerializedName(value = "sessionEndedOn")
    var sessionEndedOn: String? = null

    @SerializedName(value = "sessionStartedOn")
    var sessionStartedOn: String? = null

    internal class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<FileViewSession>() {

        override fun write(writer: JsonWriter?, value: FileViewSession?) {
            if (value == null) {
                writer!!.nullValue()
                return
            }
            writer!!.beginObject()
            value.id?.apply {
                writer.name("id")
                TypeAdapters.STRING.write(writer, this)
            }
            // Start is written before end, the reverse of declaration order; reading matches keys
            // by name, so the order has no effect there.
            value.sessionStartedOn?.apply {
                writer.name("sessionStartedOn")
                TypeAdapters.STRING.write(writer, this)
            }
            value.sessionEndedOn?.apply {
                writer.name("sessionEndedOn")
                TypeAdapters.STRING.write(writer, this)
            }

            writer.endObject()
        }

        override fun read(reader: JsonReader?): FileViewSession? {
            if (reader!!.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            // Anything other than an object or null is skipped and returns null rather than
            // failing the enclosing parse.
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue()
                return null
            }
            val _instance = FileViewSession()
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "id" -> _instance.id = TypeAdapters.STRING.read(reader)

                    "sessionEndedOn" -> _instance.sessionEndedOn = TypeAdapters.STRING.read(reader)

                    "sessionStartedOn" -> _instance.sessionStartedOn = TypeAdapters.STRING.read(reader)

                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return _instance
        }

        companion object {
            @JvmField
            val TYPE_TOKEN = TypeToken.get(FileViewSession::class.java)
        }
    }
}
