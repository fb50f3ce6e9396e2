/*
 * Describes a Tag, an ICCMPObject with an id, a uri and an externalId, plus a name, an optional
 * siteId, an object type and a status. Its nested TypeAdapter converts it to and from JSON for
 * Gson and hands the two enum fields to adapters it fetches from the supplied Gson when it is
 * constructed. Writing emits the fields in a fixed order and omits siteId when it is null, while a
 * null in any other field aborts with an IOException. Reading starts from a default Tag,
 * overwrites each known key it meets, skips unknown keys and rejects explicit nulls for the
 * required fields.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import java.io.IOException

/**
 * These defaults matter to parsing, because a JSON object that lacks a key keeps them. For
 * example, {"id":"7"} yields uri "", name "", objectType DOCUMENT and objectStatus ARCHIVED.
 */
@Keep
data class Tag(
    @SerializedName("uri")
    var uri: String = "",
    @SerializedName("id")
    override var id: String = "",
    @SerializedName("siteId")
    override var siteId: String? = "",
    @SerializedName("name")
    override var name: String = "",
    @SerializedName("objectType")
    override var objectType: ObjectType = ObjectType.DOCUMENT,
    @SerializedName("objectStatus")
    override var objectStatus: ObjectStatus = ObjectStatus.ARCHIVED,
    @SerializedName("externalId")
    override var externalId: String = ""
) : ICCMPObject {
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<Tag>() {
        private val mTypeAdapter0: com.google.gson.TypeAdapter<ObjectType>
        /**
         * With Gson's default enum handling, a type or status string that matches no constant
         * reads as null, which read() then rejects with an IOException instead of keeping the
         * default.
         */
        private val mTypeAdapter1: com.google.gson.TypeAdapter<ObjectStatus>
        @Throws(IOException::class)
        override fun write(jsonWriter: JsonWriter, tag: Tag?) {
            if (tag == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            if (tag.uri != null) {
                jsonWriter.name("uri")
                TypeAdapters.STRING.write(jsonWriter, tag.uri)
            } else if (tag.uri == null) {
                throw IOException("getUri() cannot be null")
            }
            if (tag.id != null) {
                jsonWriter.name("id")
                TypeAdapters.STRING.write(jsonWriter, tag.id)
            } else if (tag.id == null) {
                throw IOException("getId() cannot be null")
            }
            // siteId is the one optional field: null omits the key. Reading a missing key keeps
            // the default "", so a Tag with a null siteId reads back with siteId "".
            if (tag.siteId != null) {
                jsonWriter.name("siteId")
                TypeAdapters.STRING.write(jsonWriter, tag.siteId)
            }
            if (tag.name != null) {
                jsonWriter.name("name")
                TypeAdapters.STRING.write(jsonWriter, tag.name)
            } else if (tag.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (tag.objectType != null) {
                jsonWriter.name("objectType")
                // Enum fields go through the adapter Gson supplies for their type, so their JSON
                // form follows whatever naming that adapter applies.
                mTypeAdapter0.write(jsonWriter, tag.objectType)
            } else if (tag.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            if (tag.objectStatus != null) {
                jsonWriter.name("objectStatus")
                mTypeAdapter1.write(jsonWriter, tag.objectStatus)
            } else if (tag.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            if (tag.externalId != null) {
                jsonWriter.name("externalId")
                TypeAdapters.STRING.write(jsonWriter, tag.externalId)
            } else if (tag.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }
            jsonWriter.endObject()
        }

        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): Tag? {
            val token = jsonReader.peek()
            if (JsonToken.NULL == token) {
                jsonReader.nextNull()
                return null
            }
            // A non-object token such as a bare string is skipped and yields null, so a malformed
            // Tag inside a larger document does not stop the surrounding parse.
            return if (JsonToken.BEGIN_OBJECT != token) {
                jsonReader.skipValue()
                null
            } else {
                jsonReader.beginObject()
                val tag = Tag()
                while (jsonReader.hasNext()) {
                    // An explicit JSON null read for a required field makes the read fail with
                    // an IOException as soon as that field is read.
                    when (jsonReader.nextName()) {
                        "uri" -> tag.uri = TypeAdapters.STRING.read(jsonReader) ?: throw IOException("getUri() cannot be null")
                        "id" -> tag.id = TypeAdapters.STRING.read(jsonReader) ?: throw IOException("getId() cannot be null")
                        "siteId" -> tag.siteId = TypeAdapters.STRING.read(jsonReader)
                        "name" -> tag.name = TypeAdapters.STRING.read(jsonReader) ?: throw IOException("getName() cannot be null")
                        "objectType" -> tag.objectType = mTypeAdapter0.read(jsonReader) ?: throw IOException("getObjectType() cannot be null")
                        "objectStatus" -> tag.objectStatus = mTypeAdapter1.read(jsonReader) ?: throw IOException("getObjectStatus() cannot be null")
                        "externalId" -> tag.externalId = TypeAdapters.STRING.read(jsonReader) ?: throw IOException("getExternalId() cannot be null")
                        else -> {
                            // Keys this adapter does not model are skipped and ignored.
                            jsonReader.skipValue()
                        }
                    }
                }
                // Consuming the closing brace leaves the reader positioned after this object,
                // which an enclosing array or object adapter depends on.
                jsonReader.endObject()
                // These checks run only after endObject, as a last guard before the object is
                // returned; a null field makes the read fail with an IOException.
                if (tag.uri == null) {
                    throw IOException("getUri() cannot be null")
                }
                if (tag.id == null) {
                    throw IOException("getId() cannot be null")
                }
                if (tag.name == null) {
                    throw IOException("getName() cannot be null")
                }
                if (tag.objectType == null) {
                    throw IOException("getObjectType() cannot be null")
                }
                if (tag.objectStatus == null) {
                    throw IOException("getObjectStatus() cannot be null")
                }
                if (tag.externalId == null) {
                    throw IOException("getExternalId() cannot be null")
                }
                tag
            }
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Tag> = TypeToken.get(Tag::class.java)
        }

        init {
            // Both enum adapters are resolved once per TypeAdapter instance and reused for every
            // write and read.
            mTypeAdapter0 = mGson.getAdapter(TypeToken.get(ObjectType::class.java))
            mTypeAdapter1 = mGson.getAdapter(TypeToken.get(ObjectStatus::class.java))
        }
    }
}
