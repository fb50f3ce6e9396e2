/*
 * Models the subject of a task as a data class and converts it to and from JSON with a
 * hand-written Gson TypeAdapter instead of reflection. read walks the object's keys in any order,
 * fills a default-constructed TaskSubject, skips unknown keys and rejects JSON nulls for the five
 * non-null identity fields. write emits keys in a fixed order and leaves out null optional fields.
 * The adapter needs a Gson instance at construction, so it can fetch the Document and enum
 * adapters it delegates to once and reuse them on every call.
 */
package com.melrolio.android.melrolio.models.ccmp.task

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
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.vimeo.stag.KnownTypeAdapters.PrimitiveLongTypeAdapter
import java.io.IOException

/**
 * Every property has a default, so the no-argument constructor used by the adapter works, and a
 * key missing from the JSON keeps its default, e.g. objectType DOCUMENT and objectStatus ARCHIVED.
 * siteId is nullable with default "", so an explicit JSON null sets it to null while a missing key
 * leaves "".
 */
@Suppress("UNUSED")
data class TaskSubject(

    @SerializedName(value = "testId") var testId: String? = null,

    @SerializedName(value = "requiredViewingTime") var requiredViewingTime: Long = 0,
    @SerializedName(value = "workflowId") var workflowId: String? = null,
    @SerializedName(value = "uri") var uri: String? = null,
    @SerializedName(value = "userFirstName") var userFirstName: String? = null,
    @SerializedName(value = "userLastName") var userLastName: String? = null,
    @SerializedName(value = "givenName") var givenName: String? = null,
    @SerializedName(value = "surname") var surname: String? = null,

    @SerializedName(value = "document") var document: Document? = null,

    @SerializedName(value = "id") override var id: String = "",
    @SerializedName(value = "siteId") override var siteId: String? = "",
    @SerializedName(value = "name") override var name: String = "",
    @SerializedName(value = "objectType") override var objectType: ObjectType = ObjectType.DOCUMENT,
    @SerializedName(value = "objectStatus") override var objectStatus: ObjectStatus = ObjectStatus.ARCHIVED,
    @SerializedName(value = "externalId") override var externalId: String = ""

) : ICCMPObject {

    /**
     * Bound to one Gson instance; TYPE_TOKEN lets callers fetch or register this adapter for
     * TaskSubject, in the same way the Document adapter is fetched here through its own token.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<TaskSubject>() {
        companion object {
            @JvmField val TYPE_TOKEN: TypeToken<TaskSubject> = TypeToken.get(TaskSubject::class.java)
        }

        /**
         * Looked up once when the adapter is built, so the Gson instance must already know how to
         * handle Document; the same adapter instance serves every read and write.
         */
        private val documentAdapter = gson.getAdapter(Document.TypeAdapter.TYPE_TOKEN)
        /**
         * Uses whatever adapter this Gson instance holds for ObjectType and ObjectStatus, so their
         * JSON form is decided there rather than in this class.
         */
        private val objectTypeAdapter = gson.getAdapter(TypeToken.get(ObjectType::class.java))
        private val objectStatusAdapter = gson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        /**
         * Returns null for JSON null or for any non-object value, and otherwise a new TaskSubject;
         * an IOException from a null identity field leaves the reader partway through the object.
         */
        @Throws(IOException::class)
        override fun read(reader: JsonReader): TaskSubject? {
            // The null token must be consumed with nextNull so the reader moves past it; returning
            // without it would leave the caller facing the same null again.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            // A string, number, array or boolean here is skipped whole and read as null rather
            // than failing, e.g. "subject": "abc" yields a null subject and parsing continues at
            // the next key.
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Starting from defaults means only keys present in the JSON change fields; a
            // duplicate key is read twice and the later value wins.
            val target = TaskSubject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "testId" -> target.testId = TypeAdapters.STRING.read(reader)
                    "requiredViewingTime" -> target.requiredViewingTime = PrimitiveLongTypeAdapter.read(reader, target.requiredViewingTime)
                    "workflowId" -> target.workflowId = TypeAdapters.STRING.read(reader)
                    "uri" -> target.uri = TypeAdapters.STRING.read(reader)
                    "userFirstName" -> target.userFirstName = TypeAdapters.STRING.read(reader)
                    "userLastName" -> target.userLastName = TypeAdapters.STRING.read(reader)
                    "givenName" -> target.givenName = TypeAdapters.STRING.read(reader)
                    "surname" -> target.surname = TypeAdapters.STRING.read(reader)
                    "document" -> target.document = documentAdapter.read(reader)
                    "id" -> target.id = TypeAdapters.STRING.read(reader) ?: throw IOException("getId() cannot be null")
                    "siteId" -> target.siteId = TypeAdapters.STRING.read(reader)
                    "name" -> target.name = TypeAdapters.STRING.read(reader) ?: throw IOException("getName() cannot be null")
                    "objectType" -> target.objectType = objectTypeAdapter.read(reader) ?: throw IOException("getObjectType() cannot be null")
                    "objectStatus" -> target.objectStatus = objectStatusAdapter.read(reader) ?: throw IOException("getObjectStatus() cannot be null")
                    "externalId" -> target.externalId = TypeAdapters.STRING.read(reader) ?: throw IOException("getExternalId() cannot be null")
                    else -> reader.skipValue()
                }
            }
            // endObject checks for the closing brace and must follow the loop, which stops when
            // hasNext turns false at the end of this object.
            reader.endObject()

            // A JSON null for id, name, objectType, objectStatus or externalId is reported as an
            // IOException when the field is read, instead of a silent null in a non-null property;
            // an absent key keeps its default and passes.
            if (target.id == null)
                throw IOException("getId() cannot be null")
            if (target.name == null)
                throw IOException("getName() cannot be null")
            if (target.objectType == null)
                throw IOException("getObjectType() cannot be null")
            if (target.objectStatus == null)
                throw IOException("getObjectStatus() cannot be null")
            if (target.externalId == null)
                throw IOException("getExternalId() cannot be null")

            return target
        }

        /**
         * A null value is written as JSON null; otherwise keys go out in the declared order, with
         * the optional strings and document written only when non-null.
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: TaskSubject?) {
            if (value == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()
            if (value.testId != null) {
                writer.name("testId")
                TypeAdapters.STRING.write(writer, value.testId)
            }
            // Written unconditionally, even at its default 0, so a default TaskSubject()
            // serialises to requiredViewingTime 0, empty id, name and externalId, siteId "", and
            // objectType DOCUMENT and objectStatus ARCHIVED through their adapters.
            writer.name("requiredViewingTime")
            writer.value(value.requiredViewingTime)
            if (value.workflowId != null) {
                writer.name("workflowId")
                TypeAdapters.STRING.write(writer, value.workflowId)
            }
            if (value.uri != null) {
                writer.name("uri")
                TypeAdapters.STRING.write(writer, value.uri)
            }
            if (value.userFirstName != null) {
                writer.name("userFirstName")
                TypeAdapters.STRING.write(writer, value.userFirstName)
            }
            if (value.userLastName != null) {
                writer.name("userLastName")
                TypeAdapters.STRING.write(writer, value.userLastName)
            }
            if (value.givenName != null) {
                writer.name("givenName")
                TypeAdapters.STRING.write(writer, value.givenName)
            }
            if (value.surname != null) {
                writer.name("surname")
                TypeAdapters.STRING.write(writer, value.surname)
            }
            // The nested document is delegated to the Document adapter fetched at construction, so
            // its JSON shape comes from that adapter.
            if (value.document != null) {
                writer.name("document")
                documentAdapter.write(writer, value.document)
            }
            if (value.id != null) {
                writer.name("id")
                TypeAdapters.STRING.write(writer, value.id)
            } else {
                if (value.id == null)
                    throw IOException("getId() cannot be null")
            }
            // siteId is dropped when null, so a subject read from "siteId": null writes back
            // without that key, while "" is written as an empty string.
            if (value.siteId != null) {
                writer.name("siteId")
                TypeAdapters.STRING.write(writer, value.siteId)
            }
            if (value.name != null) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, value.name)
            } else {
                if (value.name == null)
                    throw IOException("getName() cannot be null")
            }
            if (value.objectType != null) {
                writer.name("objectType")
                objectTypeAdapter.write(writer, value.objectType)
            } else {
                if (value.objectType == null)
                    throw IOException("getObjectType() cannot be null")
            }
            if (value.objectStatus != null) {
                writer.name("objectStatus")
                objectStatusAdapter.write(writer, value.objectStatus)
            } else {
                if (value.objectStatus == null)
                    throw IOException("getObjectStatus() cannot be null")
            }
            if (value.externalId != null) {
                writer.name("externalId")
                TypeAdapters.STRING.write(writer, value.externalId)
            } else {
                if (value.externalId == null)
                    throw IOException("getExternalId() cannot be null")
            }
            writer.endObject()
        }
    }
}
