/*
 * Maps an imported, linked storage-provider object to and from JSON with a hand-written Gson
 * streaming adapter instead of reflection. The adapter fetches its delegate adapters once, in its
 * constructor, from the supplied Gson. It reads by filling a default-built instance key by key and
 * writes by emitting each key in a fixed order. Missing keys leave the constructor defaults in
 * place, unknown keys are skipped, and an explicit null for either enum field is rejected with an
 * IOException. TYPE_TOKEN lets other adapters look this one up through Gson.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.Breadcrumb
import com.melrolio.android.melrolio.models.ccmp.test.test.CallingContext
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import java.io.IOException

/**
 * Every property has a default, so the adapter can build an empty instance first and overwrite
 * only the keys present in the JSON; breadcrumbs, objectType, objectStatus and callingContext are
 * non-null, while the four string fields may stay null.
 */
data class ImportLinkedObject(
    @SerializedName("breadcrumbs")
    var breadcrumbs: List<Breadcrumb> = emptyList(),
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("siteId")
    var siteId: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("objectType")
    var objectType: ObjectType = ObjectType.EXTERNAL_STORAGE_PROVIDER_DOCUMENT,
    @SerializedName("objectStatus")
    var objectStatus: ObjectStatus = ObjectStatus.PUBLICATION,
    @SerializedName("callingContext")
    var callingContext: CallingContext = CallingContext(),
    @SerializedName("externalId")
    var externalId: String? = null
) {

    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<ImportLinkedObject>() {
        private val breadcrumbAdapter: com.google.gson.TypeAdapter<Breadcrumb>
        private val breadcrumbsAdapter: com.google.gson.TypeAdapter<List<Breadcrumb>>
        private val objectTypeAdapter: com.google.gson.TypeAdapter<ObjectType>
        private val objectStatusAdapter: com.google.gson.TypeAdapter<ObjectStatus>
        private val callingContextAdapter: com.google.gson.TypeAdapter<CallingContext>

        /**
         * Each delegate adapter is fetched once per adapter instance and reused for every read and
         * write, rather than looked up per call.
         */
        init {
            val objectTypeTypeToken = TypeToken.get(ObjectType::class.java)
            val objectStatusTypeToken = TypeToken.get(ObjectStatus::class.java)
            breadcrumbAdapter = mGson.getAdapter(Breadcrumb.TypeAdapter.TYPE_TOKEN)
            // The list adapter wraps the element adapter that Gson returns for Breadcrumb's token,
            // so each breadcrumb element is read and written by that adapter; breadcrumbAdapter is
            // used only here.
            breadcrumbsAdapter = ListTypeAdapter(breadcrumbAdapter, ListInstantiator())
            objectTypeAdapter = mGson.getAdapter(objectTypeTypeToken)
            objectStatusAdapter = mGson.getAdapter(objectStatusTypeToken)
            callingContextAdapter = mGson.getAdapter(CallingContext.TypeAdapter.TYPE_TOKEN)
        }

        /**
         * Returns null rather than throwing, both for a JSON null and for any non-object value, so
         * callers must handle a null result. Example: {"id":"a","extra":1} yields id "a", empty
         * breadcrumbs, EXTERNAL_STORAGE_PROVIDER_DOCUMENT, PUBLICATION and a default
         * CallingContext, and "extra" is skipped.
         */
        @Throws(IOException::class)
        override fun read(reader: JsonReader): ImportLinkedObject? {
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            }
            // A string, number, array or boolean is consumed with skipValue, so the reader stays
            // positioned on the next token of the enclosing structure.
            if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }
            reader.beginObject()
            val instance = ImportLinkedObject()
            while (reader.hasNext()) {
                val _name = reader.nextName()
                // Duplicate keys are not rejected: a later value for the same key overwrites the
                // earlier one.
                when (_name) {
                    "breadcrumbs" -> instance.breadcrumbs = breadcrumbsAdapter.read(reader)
                    "id" -> instance.id = TypeAdapters.STRING.read(reader)
                    "siteId" -> instance.siteId = TypeAdapters.STRING.read(reader)
                    "name" -> instance.name = TypeAdapters.STRING.read(reader)
                    "objectType" -> instance.objectType = objectTypeAdapter.read(reader)
                        ?: throw IOException("getObjectType() cannot be null")
                    "objectStatus" -> instance.objectStatus = objectStatusAdapter.read(reader)
                        ?: throw IOException("getObjectStatus() cannot be null")
                    "callingContext" -> instance.callingContext = callingContextAdapter.read(reader)
                    "externalId" -> instance.externalId = TypeAdapters.STRING.read(reader)
                    else -> reader.skipValue()
                }
            }
            // The required-field checks below run only after the closing brace has been consumed.
            reader.endObject()
            if (instance.breadcrumbs == null) {
                throw IOException("getBreadcrumbs() cannot be null")
            }
            if (instance.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            if (instance.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            if (instance.callingContext == null) {
                throw IOException("getCallingContext() cannot be null")
            }
            return instance
        }

        /**
         * A null value is written as JSON null. Strings are written only when non-null, so a null
         * id, siteId, name or externalId is left out rather than written as JSON null. The four
         * required fields are always written, in declaration order.
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: ImportLinkedObject?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()

            if (value.breadcrumbs != null) {
                writer.name("breadcrumbs")
                breadcrumbsAdapter.write(writer, value.breadcrumbs)
            } else if (value.breadcrumbs == null) {
                throw IOException("getBreadcrumbs() cannot be null")
            }
            if (value.id != null) {
                writer.name("id")
                TypeAdapters.STRING.write(writer, value.id)
            }
            if (value.siteId != null) {
                writer.name("siteId")
                TypeAdapters.STRING.write(writer, value.siteId)
            }
            if (value.name != null) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, value.name)
            }
            if (value.objectType != null) {
                writer.name("objectType")
                objectTypeAdapter.write(writer, value.objectType)
            } else if (value.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            if (value.objectStatus != null) {
                writer.name("objectStatus")
                objectStatusAdapter.write(writer, value.objectStatus)
            } else if (value.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            if (value.callingContext != null) {
                writer.name("callingContext")
                callingContextAdapter.write(writer, value.callingContext)
            } else if (value.callingContext == null) {
                throw IOException("getCallingContext() cannot be null")
            }
            if (value.externalId != null) {
                writer.name("externalId")
                TypeAdapters.STRING.write(writer, value.externalId)
            }

            writer.endObject()
        }

        /**
         * JvmField exposes this as a static Java field; ImportTarget's adapter passes it to
         * Gson.getAdapter to get the adapter for its linkedObject key.
         */
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<ImportLinkedObject> = TypeToken.get(ImportLinkedObject::class.java)
        }
    }
}
