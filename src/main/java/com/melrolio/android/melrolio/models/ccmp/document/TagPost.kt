/*
 * Holds a tag as a name and a uri, both defaulting to empty strings, and converts it to and from a
 * JSON object with a hand-written Gson adapter. The adapter reads fields one at a time from a
 * streaming JsonReader and writes them to a JsonWriter under the same keys as the SerializedName
 * values.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

data class TagPost @JvmOverloads constructor(
        @SerializedName("name")
        var name: String = "",
        @SerializedName("uri")
        var uri: String = ""
){

    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<TagPost>() {

        /**
         * Returns null for a JSON null and also for any token that is not an object, which is
         * skipped, so a bare string "x" yields null instead of an error.
         */
        @Throws(IOException::class)
        override fun read(reader: JsonReader): TagPost? {
            var value: TagPost? = null
            val token = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
            } else if (JsonToken.BEGIN_OBJECT == token) {
                reader.beginObject()
                // Keys missing from the input keep their empty-string defaults, so {} reads as
                // TagPost("", "").
                value = TagPost()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // Keys are matched exactly, so a key in different case, such as "Name", goes
                    // to skipValue and is ignored.
                    when (name) {
                        "name" -> value.name = TypeAdapters.STRING.read(reader) ?: throw IOException("getName() cannot be null")
                        "uri" -> value.uri = TypeAdapters.STRING.read(reader) ?: throw IOException("getUri() cannot be null")
                        else -> reader.skipValue()//Unknown name, skip it
                    }
                }
                reader.endObject()
                // A JSON null value for the field is turned into an IOException when it is read;
                // these checks remain as a final guard.
                if (value.name == null) {
                    throw IOException("getName() cannot be null")
                }
                if (value.uri == null) {
                    throw IOException("getUri() cannot be null")
                }
            } else {
                reader.skipValue()//Unknown token, skip it
            }
            return value
        }

        /**
         * A null TagPost is written as JSON null; otherwise both non-null fields are written, name
         * before uri, giving {"name":…,"uri":…}.
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: TagPost?) {
            if (null == value) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            if (null != value.name) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, value.name)
            }
            else if (value.name == null){
                throw IOException("getName() cannot be null")
            }
            if (null != value.uri) {
                writer.name("uri")
                TypeAdapters.STRING.write(writer, value.uri)
            }
            else if (value.uri == null){
                throw IOException("getUri() cannot be null")
            }
            writer.endObject()
        }

        companion object {

            @JvmField
            val TYPE_TOKEN: TypeToken<TagPost> =  TypeToken.get(TagPost::class.java)
        }

    }
}
