/*
 * Models a parent entry of a CCMP object, with its location and job title plus the identity fields
 * required by ICCMPObject, and converts it to and from JSON through a hand-written Gson
 * TypeAdapter. The adapter takes the ObjectType and ObjectStatus adapters from its Gson instance
 * once, at construction. read walks the object's keys into a default-constructed Parent, and write
 * emits the fields in a fixed order, leaving out siteId when it is null. Both methods expect the
 * reader or writer to be positioned at a value, and they leave it just past that value.
 */
package com.melrolio.android.melrolio.models.ccmp.user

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
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import java.io.IOException

/**
 * Every property has a default, so Parent() is a complete instance; read relies on this and
 * overwrites only the keys it finds, e.g. a payload without "jobTitle" leaves jobTitle as "".
 * isDirect is stored under the key "idDirect", and the adapter uses that same key in both
 * directions.
 */
data class Parent(

        @SerializedName("idDirect")
        var isDirect: Boolean = false,

        @SerializedName("location")
        var location: String = "",

        @SerializedName("jobTitle")
        var jobTitle: String = "",

        @SerializedName("id")
        override var id: String = "",

        @SerializedName("siteId")
        override var siteId: String? = null,

        @SerializedName("name")
        override var name: String = "",

        @SerializedName("objectType")
        override var objectType: ObjectType = ObjectType.GROUP,

        @SerializedName("objectStatus")
        override var objectStatus: ObjectStatus = ObjectStatus.PUBLICATION,

        @SerializedName("externalId")
        override var externalId: String = ""

) : ICCMPObject {

    /**
     * Type adapter for serializing and deserializing [Parent] object to JSON
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<Parent>() {

        /**
         * Reference to the type adapter for deserializing [Parent.objectType]
         */
        private val objectTypeAdapter = gson.getAdapter(TypeToken.get(ObjectType::class.java))

        /**
         * Reference to the type adapter for deserializing [Parent.objectStatus]
         */
        private val objectStatusAdapter = gson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        companion object {
            /**
             * Reference to the companion Type Token
             */
            @JvmField
            val TYPE_TOKEN = TypeToken.get(Parent::class.java)
        }

        /**
         * As outlined by [com.google.gson.TypeAdapter],
         * Deserialize a [JsonReader] into a [Parent] object.
         *
         * @param reader Reader for deserializing the JSON string that is [String] based
         * @return a [Parent] object built from the JSON string
         * @throws [IOException]
         */
        @Throws(IOException::class)
        override fun read(reader: JsonReader): Parent? {
            // Peeking chooses the case without consuming anything: a JSON null is consumed and
            // yields null, an object is opened, and any other value, such as an array or a string,
            // is skipped whole so the reader stays in step, and null is returned.
            when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    return null
                }

                JsonToken.BEGIN_OBJECT -> {
                    reader.beginObject()
                }

                else -> {
                    reader.skipValue()
                    return null
                }
            }

            // Parent information
            val parent = Parent()

            // hasNext turns false at this object's closing brace; nested values inside a field are
            // consumed by that field's adapter, not by this loop.
            while (reader.hasNext()) {
                // Get the next field name
                val fieldName = reader.nextName()

                // Each known key overwrites its property, so a duplicated key keeps its last
                // value; unknown keys are skipped with skipValue, so extra fields do not stop
                // parsing.
                when (fieldName) {
                    "idDirect" -> parent.isDirect = PrimitiveBooleanTypeAdapter.read(reader, parent.isDirect)
                    "location" -> parent.location = TypeAdapters.STRING.read(reader)
                    "jobTitle" -> parent.jobTitle = TypeAdapters.STRING.read(reader)
                    "id" -> parent.id = TypeAdapters.STRING.read(reader)
                    "siteId" -> parent.siteId = TypeAdapters.STRING.read(reader)
                    "name" -> parent.name = TypeAdapters.STRING.read(reader)
                    "objectType" -> parent.objectType = objectTypeAdapter.read(reader)
                    "objectStatus" -> parent.objectStatus = objectStatusAdapter.read(reader)
                    "externalId" -> parent.externalId = TypeAdapters.STRING.read(reader)
                    else -> reader.skipValue()
                }
            }

            // Consumes the closing brace; without it an enclosing reader would still be inside
            // this object.
            reader.endObject()

            // Verify that the deserialized object is not missing any field
            parent.location ?: throw IOException("getLocation() cannot be null")
            parent.jobTitle ?: throw IOException("getJobTitle() cannot be null")
            parent.id ?: throw IOException("getId() cannot be null")
            parent.name ?: throw IOException("getName() cannot be null")
            parent.objectType ?: throw IOException("getObjectType() cannot be null")
            parent.objectStatus ?: throw IOException("getObjectStatus() cannot be null")
            parent.externalId ?: throw IOException("getExternalId() cannot be null")

            return parent
        }

        /**
         * As outlined by [com.google.gson.TypeAdapter],
         * Serialize the [Parent] object into a JSON object.
         *
         * @param writer Writer for serializing the JSON string that is [String] based
         * @param parent Parent object to be serialized into the [JsonWriter]
         * @throws [IOException]
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, parent: Parent?) {
            // A null Parent is written as JSON null, which read turns back into null.
            if (parent == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()

            // boolean
            writer.name("idDirect")
            // The boolean is always written, even when false.
            writer.value(parent.isDirect)

            // String
            if (parent.location != null) {
                writer.name("location")
                TypeAdapters.STRING.write(writer, parent.location)
            } else if (parent.location == null) {
                throw IOException("getLocation() cannot be null")
            }

            // String
            if (parent.jobTitle != null) {
                writer.name("jobTitle")
                TypeAdapters.STRING.write(writer, parent.jobTitle)
            } else if (parent.jobTitle == null) {
                throw IOException("getJobTitle() cannot be null")
            }

            // String
            if (parent.id != null) {
                writer.name("id")
                TypeAdapters.STRING.write(writer, parent.id)
            } else if (parent.id == null) {
                throw IOException("getId() cannot be null")
            }

            // String
            if (parent.siteId != null) {
                // siteId is the only nullable property and is left out when null; reading that
                // output back leaves siteId at its default of null, so the round trip keeps it.
                writer.name("siteId")
                TypeAdapters.STRING.write(writer, parent.siteId)
            }

            // String
            if (parent.name != null) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, parent.name)
            } else if (parent.name == null) {
                throw IOException("getName() cannot be null")
            }

            // ObjectType
            if (parent.objectType != null) {
                writer.name("objectType")
                // Uses the adapter fetched from Gson at construction, so the enum's JSON form
                // follows that Gson instance's handling of ObjectType.
                objectTypeAdapter.write(writer, parent.objectType)
            } else if (parent.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }

            // ObjectStatus
            if (parent.objectStatus != null) {
                writer.name("objectStatus")
                objectStatusAdapter.write(writer, parent.objectStatus)
            } else if (parent.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }

            // String
            if (parent.externalId != null) {
                writer.name("externalId")
                TypeAdapters.STRING.write(writer, parent.externalId)
            } else if (parent.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }

            // Keys come out in the fixed order above: idDirect, location, jobTitle, id, siteId
            // only if set, name, objectType, objectStatus, externalId.
            writer.endObject()
        }
    }
}
