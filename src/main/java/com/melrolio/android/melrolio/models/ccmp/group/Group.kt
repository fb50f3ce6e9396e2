/*
 * Holds a group record and hand-written Gson streaming conversion for it. The nested TypeAdapter
 * reads a JSON object key by key into a default-built Group, skips unknown keys and non-object
 * values, and then rejects the result if a required field came out null. Writing emits every field
 * in a fixed order and throws on a null required field, while a null siteId is simply left out.
 * The member list goes through a list adapter that wraps the SubjectMember adapter taken from the
 * supplied Gson, and the two enums use Gson's own adapters for ObjectType and ObjectStatus.
 */
package com.melrolio.android.melrolio.models.ccmp.group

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
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import java.io.IOException

/**
 * Defines a group, containing the fields and the nested models that represents this entity
 */
data class Group @JvmOverloads constructor(

    @SerializedName("location")
    var location: String = "",

    @SerializedName("members")
    var members: List<SubjectMember> = listOf(),

    @SerializedName("jobTitle")
    var jobTitle: String = "",

    @SerializedName("id")
    override var id: String = "",

    @SerializedName("siteId")
    override var siteId: String? = "",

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
     * All four adapters are looked up once, when the adapter is built, so the Gson passed in must
     * already be able to supply adapters for SubjectMember, ObjectType and ObjectStatus.
     */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<Group>() {
        private val memberAdapter: com.google.gson.TypeAdapter<SubjectMember> = mGson.getAdapter(SubjectMember.TypeAdapter.TYPE_TOKEN)
        /**
         * Each list element is read and written through memberAdapter, and ListInstantiator
         * creates the list that receives the elements.
         */
        private val membersAdapter: com.google.gson.TypeAdapter<List<SubjectMember>> = ListTypeAdapter(memberAdapter, ListInstantiator())
        private val objectTypeAdapter: com.google.gson.TypeAdapter<ObjectType> = mGson.getAdapter(TypeToken.get(ObjectType::class.java))
        private val objectStatusAdapter: com.google.gson.TypeAdapter<ObjectStatus> = mGson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        companion object {
            // @JvmField makes the token a plain static field, so Java code can reach it without a
            // companion accessor.
            @JvmField
            val TYPE_TOKEN: TypeToken<Group> = TypeToken.get(Group::class.java)
        }

        @Throws(IOException::class)
        override fun read(reader: JsonReader): Group? {
            // A JSON null gives a null Group, and nextNull consumes the token so the reader is
            // placed on the next value.
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            }

            // Any other value that is not an object, such as a string or an array, is skipped
            // whole and also gives null instead of an error.
            if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Starting from the defaults means missing keys keep them; for example, an object with
            // only "id" comes back with objectType GROUP, objectStatus PUBLICATION and empty
            // strings elsewhere.
            val model = Group()

            while (reader.hasNext()) {
                // Keys may come in any order. If a key appears twice, the later value replaces the
                // earlier one.
                when (reader.nextName()) {
                    "externalId" -> model.externalId = TypeAdapters.STRING.read(reader)
                    "jobTitle" -> model.jobTitle = TypeAdapters.STRING.read(reader)
                    "objectStatus" -> model.objectStatus = objectStatusAdapter.read(reader)
                    "siteId" -> model.siteId = TypeAdapters.STRING.read(reader)
                    "id" -> model.id = TypeAdapters.STRING.read(reader)
                    "name" -> model.name = TypeAdapters.STRING.read(reader)
                    "members" -> model.members = membersAdapter.read(reader)
                    "objectType" -> model.objectType = objectTypeAdapter.read(reader)
                    "location" -> model.location = TypeAdapters.STRING.read(reader)
                    else -> reader.skipValue()
                }
            }

            reader.endObject()

            // These checks run only after the whole object has been consumed, and they reject any
            // required field that ended up null; siteId is not checked because it may be null.
            if (model.location == null) throw IOException("getLocation() cannot be null")
            if (model.members == null) throw IOException("getMembers() cannot be null")
            if (model.jobTitle == null) throw IOException("getJobTitle() cannot be null")
            if (model.id == null) throw IOException("getId() cannot be null")
            if (model.name == null) throw IOException("getName() cannot be null")
            if (model.objectType == null) throw IOException("getObjectType() cannot be null")
            if (model.objectStatus == null) throw IOException("getObjectStatus() cannot be null")
            if (model.externalId == null) throw IOException("getExternalId() cannot be null")

            return model
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, model: Group?) {
            // A null Group is written as a JSON null, which matches how read returns null for one.
            if (model == null) {
                writer.nullValue()
                return
            }

            // The fields are written in a fixed order that differs from the order of the read
            // branches, which does not matter because read accepts keys in any order.
            writer.beginObject()

            if (null != model.location) {
                writer.name("location")
                TypeAdapters.STRING.write(writer, model.location)
            } else {
                throw IOException("getLocation() cannot be null")
            }

            if (null != model.members) {
                writer.name("members")
                membersAdapter.write(writer, model.members)
            } else {
                throw IOException("getMembers() cannot be null")
            }

            if (null != model.jobTitle) {
                writer.name("jobTitle")
                TypeAdapters.STRING.write(writer, model.jobTitle)
            } else {
                throw IOException("getJobTitle() cannot be null")
            }

            if (null != model.id) {
                writer.name("id")
                TypeAdapters.STRING.write(writer, model.id)
            } else {
                throw IOException("getId() cannot be null")
            }

            // siteId is the only field allowed to be null: when it is null, its key is left out
            // instead of being written as null, and no exception is thrown.
            if (null != model.siteId) {
                writer.name("siteId")
                TypeAdapters.STRING.write(writer, model.siteId)
            }

            if (null != model.name) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, model.name)
            } else {
                throw IOException("getName() cannot be null")
            }

            if (null != model.objectType) {
                writer.name("objectType")
                objectTypeAdapter.write(writer, model.objectType)
            } else {
                throw IOException("getObjectType() cannot be null")
            }

            if (null != model.objectStatus) {
                writer.name("objectStatus")
                objectStatusAdapter.write(writer, model.objectStatus)
            } else {
                throw IOException("getObjectStatus() cannot be null")
            }

            if (null != model.externalId) {
                writer.name("externalId")
                TypeAdapters.STRING.write(writer, model.externalId)
            } else {
                throw IOException("getExternalId() cannot be null")
            }

            // This line is reached only when no required field was null.
            writer.endObject()
        }
    }
}
