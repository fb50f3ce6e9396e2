/*
 * Models a file view response, an elapsed time in seconds plus an optional list of view sessions,
 * with a Gson adapter that reads and writes it. The adapter wraps the FileViewSession adapter that
 * Gson resolves in a list adapter, so each array element passes through that per-item adapter.
 * elapsedTimeInSeconds is always written, and the session list is written only when non-null.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import com.google.gson.Gson
import com.google.gson.TypeAdapter as GsonTypeAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveLongTypeAdapter

class FileViewResponse {

    @SerializedName(value = "elapsedTimeInSeconds")
    var elapsedTimeInSeconds: Long = 0

    @SerializedName("fileViewSessions")
    var fileViewSessions: List<FileViewSession>? = null

    internal class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<FileViewResponse>() {

        private val fileViewSessionAdapter = gson.getAdapter(FileViewSession.TypeAdapter.TYPE_TOKEN)
        /**
         * ListTypeAdapter reads each array element with fileViewSessionAdapter and collects the
         * results into the list that ListInstantiator supplies.
         */
        private val fileViewSessionsAdapter: GsonTypeAdapter<List<FileViewSession>> = ListTypeAdapter(fileViewSessionAdapter, ListInstantiator())

        override fun write(writer: JsonWriter?, value: FileViewResponse?) {
            if (value == null) {
                writer!!.nullValue()
                return
            }
            writer!!.beginObject()
            writer.name("elapsedTimeInSeconds")
            writer.value(value.elapsedTimeInSeconds)
            // A null list leaves the key out rather than writing a JSON null, so it reads back as
            // null.
            value.fileViewSessions?.apply {
                writer.name("fileViewSessions")
                fileViewSessionsAdapter.write(writer, this)
            }

            writer.endObject()
        }

        override fun read(reader: JsonReader?): FileViewResponse? {
            if (reader!!.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            // A value that is not an object is consumed and ignored, returning null instead of
            // throwing.
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue()
                return null
            }
            // Keys missing from the JSON keep their defaults, 0 seconds and a null session list.
            val _instance = FileViewResponse()
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "elapsedTimeInSeconds" -> _instance.elapsedTimeInSeconds = PrimitiveLongTypeAdapter.read(reader, _instance.elapsedTimeInSeconds)

                    "fileViewSessions" -> _instance.fileViewSessions = fileViewSessionsAdapter.read(reader)

                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return _instance
        }

        companion object {
            @JvmField
            val TYPE_TOKEN = TypeToken.get(FileViewResponse::class.java)
        }
    }
}
