/*
 * Describes the JSON body for accepting an invitation, which carries only a status that starts as
 * ACCEPTED. Its nested TypeAdapter reads and writes that single "status" key through the
 * InvitationStatus adapter obtained from the supplied Gson. Any other key is skipped, and writing
 * throws an IOException if the status is missing.
 */
package com.melrolio.android.melrolio.models.contenthubinvitations

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Class used to create a JSON object to be used when accepting an invitation
 */
class InvitationAcceptBody {
        /**
         * Left at ACCEPTED unless changed, so a newly created instance already describes an
         * acceptance.
         */
        @SerializedName("status")
        var status: InvitationStatus = InvitationStatus.ACCEPTED

    class TypeAdapter internal constructor(gson: Gson) : com.google.gson.TypeAdapter<InvitationAcceptBody>() {
        private val statusAdapter = gson.getAdapter(InvitationStatus.TypeAdapter.TYPE_TOKEN)

        @Throws(IOException::class)
        override fun read(reader: JsonReader?): InvitationAcceptBody? {
            // A JSON null gives a null body, and any value that is not an object is skipped and
            // also gives null.
            val peek = reader!!.peek()
            if (JsonToken.NULL == peek) {
                reader.nextNull()
                return null
            }

            if (JsonToken.BEGIN_OBJECT != peek) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            val resource = InvitationAcceptBody()

            while (reader.hasNext()) {
                // Only "status" is read. Every other key is skipped, so extra fields in the JSON
                // cause no error.
                when (reader.nextName()) {
                    "status" -> {
                        resource.status = statusAdapter.read(reader)
                    }
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            if (resource.status == null) {
                throw IOException("getStatus() cannot be null")
            }

            return resource
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter?, value: InvitationAcceptBody?) {

            if (value == null) {
                writer!!.nullValue()
                return
            }

            writer!!.beginObject()

            // On every write that succeeds, the object carries the status key; it is never emitted
            // without it.
            value.status?.let { status ->
                writer.name("status")
                statusAdapter.write(writer, status)
            } ?: throw IOException("getStatus() cannot be null")

            writer.endObject()
        }

        companion object {
            /**
             * Lets callers request this adapter from Gson by type.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<InvitationAcceptBody> = TypeToken.get(InvitationAcceptBody::class.java)
        }
    }
}
