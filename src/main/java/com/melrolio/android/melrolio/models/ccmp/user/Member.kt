/*
 * Serializes a member reference, made of an id, an externalId and an ObjectType, to and from JSON
 * for Gson, using a hand-written streaming adapter. write emits a null record as JSON null, and
 * otherwise writes the three keys in a fixed order, handing objectType to the adapter that Gson
 * supplies for ObjectType. read returns null for a JSON null or for any non-object token.
 * Otherwise it fills a default Member key by key, so absent keys keep "" or ObjectType.USER.
 */
package com.melrolio.android.melrolio.models.ccmp.user

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import java.io.IOException

data class Member(
    @SerializedName("id") var id: String = "",
    @SerializedName("externalId") var externalId: String = "",
    @SerializedName("objectType") var objectType: ObjectType = ObjectType.USER
) {
    /**
     * The adapter holds no state besides the ObjectType adapter it resolves when it is
     * constructed.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<Member>() {
        companion object {
            /**
             * Exposed to Java code as a static field.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<Member> = TypeToken.get(Member::class.java)
        }

        /**
         * Resolved from the supplied Gson, so the way enum values are spelled is left to that
         * adapter.
         */
        private val objectTypeAdapter: com.google.gson.TypeAdapter<ObjectType> =
            gson.getAdapter(TypeToken.get(ObjectType::class.java))

        /**
         * Keys are written in the order id, externalId, objectType.
         */
        override fun write(writer: JsonWriter, value: Member?) {
            value?.let {
                writer.beginObject()

                it.id?.let {
                    writer.name("id")
                    TypeAdapters.STRING.write(writer, it)
                } ?: run {
                    throw IOException("getId() cannot be null")
                }

                it.externalId?.let {
                    writer.name("externalId")
                    TypeAdapters.STRING.write(writer, it)
                } ?: run {
                    throw IOException("getExternalId() cannot be null")
                }

                it.objectType?.let {
                    writer.name("objectType")
                    objectTypeAdapter.write(writer, it)
                } ?: run {
                    throw IOException("getObjectType() cannot be null")
                }

                writer.endObject()
            } ?: run {
                writer.nullValue()
            }
        }

        override fun read(reader: JsonReader): Member? {
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            }
            // A non-object token is skipped entirely, so the enclosing reader stays in step.
            if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Defaults cover missing keys: an empty object {} reads as id "", externalId "" and
            // USER.
            var object_ = Member()

            while (reader.hasNext()) {
                // A JSON null for id or externalId throws IOException at once, while the object is
                // still open. A null objectType falls back to USER, so
                // {"id":"a","objectType":null} gives id "a", externalId "" and USER.
                when (reader.nextName()) {
                    "id" -> object_.id = TypeAdapters.STRING.read(reader)
                        ?: throw IOException("getId() cannot be null")
                    "externalId" -> object_.externalId = TypeAdapters.STRING.read(reader)
                        ?: throw IOException("getExternalId() cannot be null")
                    "objectType" -> object_.objectType = objectTypeAdapter.read(reader)
                        ?: ObjectType.USER
                    else -> reader.skipValue()
                }
            }

            // Consumes the closing brace before the final checks run.
            reader.endObject()

            object_.id?.let {
            } ?: run {
                throw IOException("getId() cannot be null")
            }

            object_.externalId?.let {
            } ?: run {
                throw IOException("getExternalId() cannot be null")
            }

            object_.objectType?.let {
            } ?: run {
                throw IOException("getObjectType() cannot be null")
            }

            return object_
        }
    }
}
