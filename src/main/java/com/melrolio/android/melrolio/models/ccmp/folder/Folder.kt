/*
 * Reads and writes Folder records as JSON for Gson through a hand-written streaming adapter rather
 * than reflection. The adapter's constructor resolves the nested adapters once from the supplied
 * Gson: breadcrumb and calling-context adapters, list adapters built on top of them, and the two
 * enum adapters. Every read and write call then reuses them. Reading starts from a Folder built
 * with all defaults and overwrites only the keys present. Writing emits fields in a fixed order,
 * drops null optional fields and treats id, name, objectType, objectStatus and externalId as
 * required.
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
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import java.io.IOException

/**
 * The defaults matter to the adapter. read starts from Folder(), so any key missing from the JSON
 * keeps the value given here; for example, objectStatus stays ARCHIVED and name stays an empty
 * string.
 */
data class Folder(
    @SerializedName("breadcrumbs") var breadcrumbs: List<Breadcrumbs>? = null,
    @SerializedName("allowedContentTypes") var allowedContentTypes: List<String>? = null,
    @SerializedName("callingContext") var callingContext: FolderCallingContext? = null,
    @SerializedName("id") override var id: String = "",
    @SerializedName("siteId") override var siteId: String? = "",
    @SerializedName("name") override var name: String = "",
    @SerializedName("objectType") override var objectType: ObjectType = ObjectType.FOLDER,
    @SerializedName("objectStatus") override var objectStatus: ObjectStatus = ObjectStatus.ARCHIVED,
    @SerializedName("externalId") override var externalId: String = ""
) : ICCMPObject {

    /**
     * The adapter's fields are only set in init and are never changed by read or write, so one
     * instance can serve repeated calls made with the same Gson.
     */
    class TypeAdapter(private val mGson: Gson) : GsonTypeAdapter<Folder>() {
        private val mTypeAdapter0: GsonTypeAdapter<Breadcrumbs>
        private val mTypeAdapter1: GsonTypeAdapter<List<Breadcrumbs>>
        private val mTypeAdapter2: GsonTypeAdapter<List<String>>
        private val mTypeAdapter3: GsonTypeAdapter<FolderCallingContext>
        private val mTypeAdapter4: GsonTypeAdapter<ObjectType>
        private val mTypeAdapter5: GsonTypeAdapter<ObjectStatus>

        /**
         * mTypeAdapter0 must be fetched before mTypeAdapter1, because the list adapter wraps it to
         * handle each breadcrumb element. The string list wraps Gson's built-in string adapter
         * directly.
         */
        init {
            mTypeAdapter0 = mGson.getAdapter(Breadcrumbs.TypeAdapter.TYPE_TOKEN)
            mTypeAdapter1 = ListTypeAdapter(mTypeAdapter0, ListInstantiator())
            mTypeAdapter2 = ListTypeAdapter(TypeAdapters.STRING, ListInstantiator())
            mTypeAdapter3 = mGson.getAdapter(FolderCallingContext.TypeAdapter.TYPE_TOKEN)
            mTypeAdapter4 = mGson.getAdapter(TypeToken.get(ObjectType::class.java))
            mTypeAdapter5 = mGson.getAdapter(TypeToken.get(ObjectStatus::class.java))
        }

        companion object {
            /**
             * Exposed as a static field so that callers can pass this token to Gson.getAdapter,
             * the same way this init does with the Breadcrumbs and FolderCallingContext tokens.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<Folder> = TypeToken.get(Folder::class.java)
        }

        override fun read(reader: JsonReader): Folder? {
            val token = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
                return null
            }
            // Any value other than an object or null, such as an array or a string, is consumed
            // and yields null instead of an exception. The reader therefore ends up positioned
            // after that value either way.
            if (JsonToken.BEGIN_OBJECT != token) {
                reader.skipValue()
                return null
            }

            reader.beginObject()

            // Because parsing starts from the defaults, {"id":"f1"} produces a Folder with id f1,
            // an empty name, objectType FOLDER and objectStatus ARCHIVED.
            val folder = Folder()

            // Parse JSON object
            while (reader.hasNext()) {
                // Keys may arrive in any order. A repeated key is read again and its last value
                // wins. Unknown keys go to skipValue, which consumes their whole value, nested or
                // not.
                when (reader.nextName()) {
                    "externalId" -> folder.externalId = TypeAdapters.STRING.read(reader)
                    "objectStatus" -> folder.objectStatus = mTypeAdapter5.read(reader)
                    "siteId" -> folder.siteId = TypeAdapters.STRING.read(reader)
                    "allowedContentTypes" -> folder.allowedContentTypes = mTypeAdapter2.read(reader)
                    "breadcrumbs" -> folder.breadcrumbs = mTypeAdapter1.read(reader)
                    "id" -> folder.id = TypeAdapters.STRING.read(reader)
                    "name" -> folder.name = TypeAdapters.STRING.read(reader)
                    "callingContext" -> folder.callingContext = mTypeAdapter3.read(reader)
                    "objectType" -> folder.objectType = mTypeAdapter4.read(reader)
                    else -> {
                        reader.skipValue()
                    }
                }
            }

            reader.endObject()

            // These checks run after endObject, so the whole object has already been consumed
            // before any failure is raised.
            if (folder.id == null) {
                throw IOException("getId() cannot be null")
            }
            if (folder.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (folder.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            if (folder.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            if (folder.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }

            return folder
        }

        /**
         * A null Folder is written as a JSON null, which read turns back into null.
         */
        override fun write(writer: JsonWriter, `object`: Folder?) {
            if (`object` == null) {
                writer.nullValue()
                return
            }

            // Fields are written in a fixed order that differs from the order of the keys read
            // checks. This is harmless, because read accepts keys in any order.
            writer.beginObject()

            // Write 'breadcrumbs' if it exists
            if (null != `object`.breadcrumbs) {
                writer.name("breadcrumbs")
                mTypeAdapter1.write(writer, `object`.breadcrumbs)
            }
            // Write 'allowedContentTypes' if it exists
            if (null != `object`.allowedContentTypes) {
                writer.name("allowedContentTypes")
                mTypeAdapter2.write(writer, `object`.allowedContentTypes)
            }
            // Write 'callingContext' if it exists
            if (null != `object`.callingContext) {
                writer.name("callingContext")
                mTypeAdapter3.write(writer, `object`.callingContext)
            }
            // From here on, a null required field throws IOException after beginObject and any
            // earlier names have already been written, so the writer is left holding a partial
            // object.
            if (null != `object`.id) {
                writer.name("id")
                TypeAdapters.STRING.write(writer, `object`.id)
            } else {
                throw IOException("getId() cannot be null")
            }

            // siteId is nullable and is simply omitted when null. read then leaves it at its
            // default empty string, so a null siteId comes back as "" after a round trip.
            if (null != `object`.siteId) {
                writer.name("siteId")
                TypeAdapters.STRING.write(writer, `object`.siteId)
            }
            if (null != `object`.name) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, `object`.name)
            } else {
                throw IOException("getName() cannot be null")
            }

            if (null != `object`.objectType) {
                writer.name("objectType")
                mTypeAdapter4.write(writer, `object`.objectType)
            } else {
                throw IOException("getObjectType() cannot be null")
            }

            if (null != `object`.objectStatus) {
                writer.name("objectStatus")
                mTypeAdapter5.write(writer, `object`.objectStatus)
            } else {
                throw IOException("getObjectStatus() cannot be null")
            }

            if (null != `object`.externalId) {
                writer.name("externalId")
                TypeAdapters.STRING.write(writer, `object`.externalId)
            } else {
                throw IOException("getExternalId() cannot be null")
            }

            writer.endObject()
        }
    }
}
