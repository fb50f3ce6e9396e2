/*
 * Models a question image with a Gson adapter that reads and writes its two string fields by hand.
 * read turns JSON null, or any value that is not an object, into a null Asset. It skips unknown
 * keys and maps a null id or uri to an empty string, while write always emits both keys.
 * TYPE_TOKEN is the token Question's adapter uses to fetch this adapter through Gson.
 */
package com.melrolio.android.melrolio.models.ccmp.test.question

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * An image of a question. The question content names it by id in an
 * `<!-- [asset-id='…'] -->` comment, and the image loads from uri.
 */
data class Asset(
    @SerializedName("id")
    var id: String = "",

    @SerializedName("uri")
    var uri: String = ""
) {
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<Asset>() {

        @Throws(IOException::class)
        override fun read(reader: JsonReader): Asset? {
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            }
            // A value that is not an object, such as the string "x" or an array, is consumed with
            // skipValue so the reader moves past it, and no asset is produced.
            if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }
            reader.beginObject()
            val asset = Asset()
            while (reader.hasNext()) {
                // Keys other than id and uri are skipped so extra server fields do not break
                // parsing; a repeated key keeps its last value.
                when (reader.nextName()) {
                    "id" -> asset.id = TypeAdapters.STRING.read(reader) ?: ""
                    "uri" -> asset.uri = TypeAdapters.STRING.read(reader) ?: ""
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return asset
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: Asset?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            writer.name("id")
            TypeAdapters.STRING.write(writer, value.id)
            writer.name("uri")
            TypeAdapters.STRING.write(writer, value.uri)
            writer.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Asset> = TypeToken.get(Asset::class.java)
        }
    }
}
