/*
 * Models a message with a title and body and converts it to and from JSON with a Gson streaming
 * adapter. Reading fills a default SiteMessage, so absent keys keep "". Writing emits only
 * non-null fields, so both keys are optional in each direction.
 */
package com.melrolio.android.melrolio.models.site

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Both fields are nullable because an explicit JSON null for title or body is stored as null,
 * while an absent key keeps the empty-string default.
 */
data class SiteMessage @JvmOverloads constructor(
        @SerializedName("title")
        var title: String? = "",

        @SerializedName("body")
        var body: String? = ""
) {
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SiteMessage>() {

        @Throws(IOException::class)
        override fun read(reader: JsonReader): SiteMessage? {
            // This handles tokens the same way Site's adapter does: null is consumed and yields
            // null, and any non-object value is skipped and yields null.
            reader.peek().let {
                when (it) {
                    JsonToken.NULL -> {
                        reader.nextNull()
                        return null
                    }
                    JsonToken.BEGIN_OBJECT -> {}
                    else -> {
                        reader.skipValue()
                        return null
                    }
                }
            }

            reader.beginObject()
            // For example, {"title":"Hi"} gives title "Hi" and body "", while {"body":null} gives
            // title "" and body null.
            val message = SiteMessage()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "title" -> message.title = TypeAdapters.STRING.read(reader)
                    "body" -> message.body = TypeAdapters.STRING.read(reader)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return message
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, obj: SiteMessage?) {
            if (obj == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            // Null fields are left out rather than written as JSON null; for example,
            // SiteMessage(title = null) writes {"body":""}.
            if (obj.title != null) {
                writer.name("title")
                TypeAdapters.STRING.write(writer, obj.title)
            }
            if (obj.body != null) {
                writer.name("body")
                TypeAdapters.STRING.write(writer, obj.body)
            }
            writer.endObject()
        }

        /**
         * Site.TypeAdapter uses this token to obtain this adapter from its Gson instance.
         */
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<SiteMessage> = TypeToken.get(SiteMessage::class.java)
        }
    }
}
