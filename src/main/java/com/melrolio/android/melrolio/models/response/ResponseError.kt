/*
 * Models the error body of an API response and converts it to and from JSON with a hand-written
 * Gson adapter. The adapter accepts each key in lowercase or capitalized form, fills a
 * default-constructed instance field by field, and writes only the lowercase names. toException
 * turns a parsed error into a plain Exception, and TYPE_TOKEN lets other adapters, such as the
 * list wrapper's, look this type up in Gson.
 */
package com.melrolio.android.melrolio.models.response

import com.google.gson.Gson
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.google.gson.reflect.TypeToken
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException

/**
 * Each property takes two JSON spellings through its SerializedName alternate, and the defaults of
 * 0, empty string and empty list are what a read object keeps for keys missing from the JSON.
 */
class ResponseError(
    @SerializedName(value = "httpStatusCode", alternate = ["HttpStatusCode"])
    var httpStatusCode: Int = 0,

    @SerializedName(value = "code", alternate = ["Code"])
    var code: String = "",

    @SerializedName(value = "messages", alternate = ["Messages"])
    var messages: List<String> = listOf()
) {

    fun toException(): Exception {
        // For status 404, code "NotFound" and messages ["a", "b"], the message is "HTTP Status:
        // 404, Code: NotFound" followed by a second line "[a, b]".
        return Exception("HTTP Status: $httpStatusCode, Code: $code\n${messages.toTypedArray().contentToString()}")
    }

    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<ResponseError>() {
        /**
         * Reads and writes the messages array element by element with Gson's built-in string
         * adapter.
         */
        private val collectionAdapter: com.google.gson.TypeAdapter<List<String>> = ListTypeAdapter(TypeAdapters.STRING, ListInstantiator())

        override fun read(reader: JsonReader): ResponseError? {
            var value: ResponseError? = null

            val token = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
            } else if (JsonToken.BEGIN_OBJECT != token) {
                // A non-object value, such as a bare string or array, is consumed and the method
                // returns null, the same as for a JSON null.
                reader.skipValue()
            } else {
                reader.beginObject()
                // Starting from a default instance means keys absent from the object leave those
                // defaults in place.
                value = ResponseError()

                while (reader.hasNext()) {
                    val name = reader.nextName()
                    when (name) {
                        "HttpStatusCode", "httpStatusCode" -> {
                            // The current httpStatusCode is passed in alongside the reader.
                            value.httpStatusCode = PrimitiveIntTypeAdapter.read(reader, value.httpStatusCode)
                        }
                        "messages", "Messages" -> {
                            value.messages = collectionAdapter.read(reader)
                        }
                        "Code", "code" -> {
                            value.code = TypeAdapters.STRING.read(reader)
                        }
                        else -> {
                            // Unknown keys must be consumed here, or the next nextName call would
                            // fail on the unread value.
                            reader.skipValue()
                            continue
                        }
                    }

                }
                reader.endObject()

                if (value.code == null) {
                    throw IOException("getCode() cannot be null")
                }

                if (value.messages == null) {
                    throw IOException("getMessages() cannot be null")
                }
            }

            return value
        }

        override fun write(writer: JsonWriter, value: ResponseError?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            // Output always uses the lowercase key names, and the status is written as a JSON
            // number through the Long overload.
            writer.beginObject()
            writer.name("httpStatusCode")
            writer.value(value.httpStatusCode.toLong())
            if (value.code != null) {
                writer.name("code")
                TypeAdapters.STRING.write(writer, value.code)
            } else if (value.code == null) {
                throw IOException("getCode() cannot be null")
            }
            if (value.messages != null) {
                writer.name("messages")
                collectionAdapter.write(writer, value.messages)
            } else if (value.messages == null) {
                throw IOException("getMessages() cannot be null")
            }
            writer.endObject()
        }

        companion object {
            /**
             * Exposed as a static field so Java callers and ResponseListWrapper's adapter can pass
             * it to gson.getAdapter.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<ResponseError> = TypeToken.get(ResponseError::class.java)
        }
    }
}
