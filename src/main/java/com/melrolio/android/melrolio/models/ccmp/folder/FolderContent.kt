/*
 * Converts folder content records between JSON and FolderContent objects with a hand-written Gson
 * adapter instead of reflection. The adapter resolves the nested adapters for breadcrumbs and the
 * two enums once, in its constructor, from the Gson instance it is given. Reading starts from a
 * default-filled FolderContent and overwrites only the properties whose keys appear, skipping
 * unknown keys. Writing emits the properties in a fixed order and leaves out any nullable one that
 * is null.
 */
package com.melrolio.android.melrolio.models.ccmp.folder

import com.google.gson.Gson
import com.google.gson.TypeAdapter as GsonTypeAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.search.Breadcrumbs
import java.io.IOException
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter

/**
 * Every property has a default so the adapter can build an empty instance first and fill it from
 * JSON; a record without objectType or objectStatus keys comes out as DOCUMENT and ARCHIVED.
 */
data class FolderContent(
    @SerializedName("publishedRevisionId") var publishedRevisionId: String? = "",
    @SerializedName("draftRevisionId") var draftRevisionId: String? = null,
    @SerializedName("breadcrumbs") var breadcrumbs: List<Breadcrumbs>? = emptyList(),
    @SerializedName("id") override var id: String = "",
    @SerializedName("siteId") override var siteId: String? = "",
    @SerializedName("name") override var name: String = "",
    @SerializedName("objectType") override var objectType: ObjectType = ObjectType.DOCUMENT,
    @SerializedName("objectStatus") override var objectStatus: ObjectStatus = ObjectStatus.ARCHIVED,
    @SerializedName("externalId") override var externalId: String = ""
) : ICCMPObject {
    class TypeAdapter(gson: Gson) : GsonTypeAdapter<FolderContent>() {

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<FolderContent> = TypeToken.get(FolderContent::class.java)
        }

        private val mGson: Gson
        private val breadcrumbAdapter: GsonTypeAdapter<Breadcrumbs>
        private val breadcrumbListAdapter: GsonTypeAdapter<List<Breadcrumbs>>
        private val objectTypeAdapter: GsonTypeAdapter<ObjectType>
        private val objectStatusAdapter: GsonTypeAdapter<ObjectStatus>

        /**
         * Adapters are looked up once here and reused for every read and write; the list adapter
         * wraps the single-breadcrumb adapter so each array element goes through it.
         */
        init {
            mGson = gson
            val objectTypeToken = TypeToken.get<ObjectType>(ObjectType::class.java)
            val objectStatusToken = TypeToken.get<ObjectStatus>(ObjectStatus::class.java)
            breadcrumbAdapter = gson.getAdapter(Breadcrumbs.TypeAdapter.TYPE_TOKEN)
            breadcrumbListAdapter = ListTypeAdapter(breadcrumbAdapter, ListInstantiator())
            objectTypeAdapter = gson.getAdapter(objectTypeToken)
            objectStatusAdapter = gson.getAdapter(objectStatusToken)
        }

        /**
         * Returns null without error for a JSON null or for any value that is not an object,
         * consuming that value so the reader stays positioned on the next token.
         */
        override fun read(reader: JsonReader?): FolderContent? {
            val token = reader!!.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != token) {
                reader.skipValue()
                return null
            }
            reader.beginObject()
            // Starting from defaults means absent keys keep them, e.g. a JSON object holding only
            // id and name yields publishedRevisionId "" and an empty breadcrumbs list.
            val o = FolderContent()
            while (reader.hasNext()) {
                // A key appearing twice is read twice and the later value wins, and any key not
                // listed is skipped with its whole value, nested objects included. A JSON null for
                // objectType or objectStatus throws IOException instead of keeping the default.
                when (reader.nextName()) {
                    "publishedRevisionId" -> o.publishedRevisionId = TypeAdapters.STRING.read(reader)
                    "draftRevisionId" -> o.draftRevisionId = TypeAdapters.STRING.read(reader)
                    "breadcrumbs" -> o.breadcrumbs = breadcrumbListAdapter.read(reader)
                    "id" -> o.id = TypeAdapters.STRING.read(reader)
                    "siteId" -> o.siteId = TypeAdapters.STRING.read(reader)
                    "name" -> o.name = TypeAdapters.STRING.read(reader)
                    "objectType" -> o.objectType = objectTypeAdapter.read(reader)
                        ?: throw IOException("getObjectType() cannot be null")
                    "objectStatus" -> o.objectStatus = objectStatusAdapter.read(reader)
                        ?: throw IOException("getObjectStatus() cannot be null")
                    "externalId" -> o.externalId = TypeAdapters.STRING.read(reader)
                    else -> reader.skipValue()
                }
            }
            // endObject must follow the loop so the closing brace is consumed before the caller
            // reads the next value.
            reader.endObject()
            if (o.id == null) {
                throw IOException("getId() cannot be null")
            }
            if (o.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (o.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            if (o.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            if (o.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }
            return o
        }

        /**
         * A null FolderContent is written as JSON null; otherwise null revision ids, siteId and
         * breadcrumbs are omitted, while empty strings such as the default publishedRevisionId are
         * written as "".
         */
        override fun write(writer: JsonWriter?, o: FolderContent?) {
            if (o == null) {
                writer!!.nullValue()
                return
            }
            writer!!.beginObject()
            if (o.publishedRevisionId != null) {
                writer.name("publishedRevisionId")
                TypeAdapters.STRING.write(writer, o.publishedRevisionId)
            }
            if (o.draftRevisionId != null) {
                writer.name("draftRevisionId")
                TypeAdapters.STRING.write(writer, o.draftRevisionId)
            }
            // An empty breadcrumbs list is still non-null, so it is written as an empty array
            // rather than left out.
            if (o.breadcrumbs != null) {
                writer.name("breadcrumbs")
                breadcrumbListAdapter.write(writer, o.breadcrumbs)
            }
            if (o.id != null) {
                writer.name("id")
                TypeAdapters.STRING.write(writer, o.id)
            } else if (o.id == null) {
                throw IOException("getId() cannot be null")
            }
            if (o.siteId != null) {
                writer.name("siteId")
                TypeAdapters.STRING.write(writer, o.siteId)
            }
            if (o.name != null) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, o.name)
            } else if (o.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (o.objectType != null) {
                writer.name("objectType")
                objectTypeAdapter.write(writer, o.objectType)
            } else if (o.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            if (o.objectStatus != null) {
                writer.name("objectStatus")
                objectStatusAdapter.write(writer, o.objectStatus)
            } else if (o.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            if (o.externalId != null) {
                writer.name("externalId")
                TypeAdapters.STRING.write(writer, o.externalId)
            } else if (o.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }
            // Keys appear in the order written above, publishedRevisionId first and externalId
            // last, whatever order they had when read.
            writer.endObject()
        }

    }
}
