/*
 * Models a file record of the CCMP object family and converts it to and from JSON with a
 * hand-written Gson adapter. CCMPFile holds file metadata plus a raw byte payload. Its annotations
 * name the JSON keys, and the nested TypeAdapter uses the same key names field by field. Writing
 * emits the fields in a fixed order, starting with data, and leaves out nullable fields that are
 * null. Reading starts from a default-constructed CCMPFile and overwrites only the properties
 * whose keys appear, so absent keys keep their defaults.
 */
package com.melrolio.android.melrolio.models.ccmp.file

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.SupportedFileExtension
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderFileMetadata
import com.vimeo.stag.KnownTypeAdapters.PrimitiveByteArrayAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException
import java.util.Date

data class CCMPFile @JvmOverloads constructor(
        @SerializedName("createdByUserId")
        var createdByUserId: String? = null,
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("createdOn")
        var createdOn: Date = Date(0),
        @SerializedName("extension")
        var fileExtension: SupportedFileExtension = SupportedFileExtension.UNSUPPORTED,
        @SerializedName("size")
        var size: Int = 0,
        @SerializedName("md5Hash")
        var md5Hash: String? = "",
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("lastModifiedOn")
        var lastModifiedOn: Date = Date(0),
        @SerializedName("version")
        var version: String = "",
        @SerializedName("storageProviderFileMetadata")
        var storageProviderFileMetadata: StorageProviderFileMetadata? = StorageProviderFileMetadata(),
        @SerializedName("id")
        override var id: String = "",
        @SerializedName("siteId")
        override var siteId: String? = "",
        @SerializedName("externalId")
        override var externalId: String = "",
        @SerializedName("name")
        override var name: String = "",
        @SerializedName("objectStatus")
        override var objectStatus: ObjectStatus = ObjectStatus.PUBLICATION,
        @SerializedName("objectType")
        override var objectType: ObjectType = ObjectType.FILE
) : ICCMPObject {
    /**
     * Declared in the body rather than the constructor, so the data class's equals, hashCode,
     * toString, copy and component functions ignore it. Two files that differ only in data compare
     * equal.
     */
    @SerializedName("data")
    var data: ByteArray = byteArrayOf()

    /**
     * Needs a Gson instance at construction because the nested adapters for the enums and the
     * storage metadata are fetched from it once, when this adapter is built.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<CCMPFile>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<CCMPFile> = TypeToken.get(CCMPFile::class.java)
        }

        private val fileExtensionAdapter: com.google.gson.TypeAdapter<SupportedFileExtension> = gson.getAdapter(TypeToken.get(SupportedFileExtension::class.java))
        // The date adapters are created directly rather than looked up through gson. Wrapping them
        // with nullSafe means a JSON null reads as null, and a null writes as JSON null, without
        // either reaching EpochDateTypeAdapter.
        private val createdOnAdapter: com.google.gson.TypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        private val lastModifiedOnAdapter: com.google.gson.TypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        private val storageProviderFileMetadataAdapter: com.google.gson.TypeAdapter<StorageProviderFileMetadata> = gson.getAdapter(StorageProviderFileMetadata.TypeAdapter.TYPE_TOKEN)
        private val objectStatusAdapter: com.google.gson.TypeAdapter<ObjectStatus> = gson.getAdapter(TypeToken.get(ObjectStatus::class.java))
        private val objectTypeAdapter: com.google.gson.TypeAdapter<ObjectType> = gson.getAdapter(TypeToken.get(ObjectType::class.java))


        // A null file becomes JSON null. Otherwise keys are emitted in a fixed order, with data
        // first.
        override fun write(out: JsonWriter, value: CCMPFile?) {
            if (value == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            value.let {
                it.data.let {
                    out.name("data")
                    PrimitiveByteArrayAdapter.write(out, it)
                }
            } ?: throw IOException("getData() cannot be null")

            // Nullable properties such as createdByUserId, md5Hash, storageProviderFileMetadata
            // and siteId are written only when non-null, so a null value leaves the key out
            // entirely instead of writing JSON null.
            value.createdByUserId?.let {
                out.name("createdByUserId")
                TypeAdapters.STRING.write(out, it)
            }
            value.createdOn.let {
                out.name("createdOn")
                createdOnAdapter.write(out, it)
            } ?: throw IOException("getCreatedOn() cannot be null")
            value.fileExtension.let {
                out.name("extension")
                fileExtensionAdapter.write(out, it)
            } ?: throw IOException("getFileExtension() cannot be null")
            // The Int is widened to Long for JsonWriter.value, so a size of 1024 is written as the
            // number 1024.
            out.name("size")
            out.value(value.size.toLong())
            value.md5Hash?.let {
                out.name("md5Hash")
                TypeAdapters.STRING.write(out, it)
            }
            value.lastModifiedOn.let {
                out.name("lastModifiedOn")
                lastModifiedOnAdapter.write(out, it)
            } ?: throw IOException("getLastModifiedOn() cannot be null")
            value.version.let {
                out.name("version")
                TypeAdapters.STRING.write(out, it)
            } ?: throw IOException("getVersion() cannot be null")
            value.storageProviderFileMetadata?.let {
                out.name("storageProviderFileMetadata")
                storageProviderFileMetadataAdapter.write(out, it)
            }
            value.id.let {
                out.name("id")
                TypeAdapters.STRING.write(out, it)
            } ?: throw IOException("getId() cannot be null")
            value.siteId?.let {
                out.name("siteId")
                TypeAdapters.STRING.write(out, it)
            }
            value.externalId.let {
                out.name("externalId")
                TypeAdapters.STRING.write(out, it)
            } ?: throw IOException("getExternalId() cannot be null")
            value.name.let {
                out.name("name")
                TypeAdapters.STRING.write(out, it)
            } ?: throw IOException("getName() cannot be null")
            value.objectStatus.let {
                out.name("objectStatus")
                objectStatusAdapter.write(out, it)
            } ?: throw IOException("getObjectStatus() cannot be null")
            value.objectType.let {
                out.name("objectType")
                objectTypeAdapter.write(out, it)
            } ?: throw IOException("getObjectType() cannot be null")
            out.endObject()
        }

        // Returns null both for a JSON null and for any non-object token, consuming the token in
        // each case so the reader stays positioned just after it.
        override fun read(`in`: JsonReader): CCMPFile? {
            val nextToken = `in`.peek()
            if (JsonToken.NULL == nextToken) {
                `in`.nextNull()
                return null
            }

            // For example, an array or a string where a file is expected is skipped whole and
            // yields null instead of throwing.
            if (JsonToken.BEGIN_OBJECT != nextToken) {
                `in`.skipValue()
                return null
            }

            `in`.beginObject()
            // Keys may arrive in any order. Each recognized key overwrites the matching default,
            // and a key seen twice keeps its last value.
            val value = CCMPFile()
            while (`in`.hasNext()) {
                // Unknown keys are skipped. A null extension falls back to UNSUPPORTED, while a
                // null data, objectStatus or objectType throws IOException.
                when (`in`.nextName()) {
                    "externalId" -> value.externalId = TypeAdapters.STRING.read(`in`)
                    "objectStatus" -> value.objectStatus = objectStatusAdapter.read(`in`) ?: throw IOException("getObjectStatus() cannot be null")
                    "siteId" -> value.siteId = TypeAdapters.STRING.read(`in`)
                    "extension" -> value.fileExtension = fileExtensionAdapter.read(`in`) ?: SupportedFileExtension.UNSUPPORTED
                    "id" -> value.id = TypeAdapters.STRING.read(`in`)
                    "data" -> value.data = PrimitiveByteArrayAdapter.read(`in`) ?: throw IOException("getData() cannot be null")
                    "name" -> value.name = TypeAdapters.STRING.read(`in`)
                    "size" -> value.size = PrimitiveIntTypeAdapter.read(`in`, value.size)
                    "version" -> value.version = TypeAdapters.STRING.read(`in`)
                    "createdOn" -> value.createdOn = createdOnAdapter.read(`in`)
                    "md5Hash" -> value.md5Hash = TypeAdapters.STRING.read(`in`)
                    "objectType" -> value.objectType = objectTypeAdapter.read(`in`) ?: throw IOException("getObjectType() cannot be null")
                    "storageProviderFileMetadata" -> value.storageProviderFileMetadata = storageProviderFileMetadataAdapter.read(`in`)
                    "lastModifiedOn" -> value.lastModifiedOn = lastModifiedOnAdapter.read(`in`)
                    "createdByUserId" -> value.createdByUserId = TypeAdapters.STRING.read(`in`)
                    else -> `in`.skipValue()//Ignore
                }
            }
            // Closes the object only after hasNext reports no more names, by which point the loop
            // has consumed every value.
            `in`.endObject()
            // Returns the instance built in the loop. For input holding only an id, size stays 0,
            // both dates stay at epoch zero, objectStatus stays PUBLICATION and objectType stays
            // FILE.
            return value.also {
                it.data.let {
                    it
                } ?: throw IOException("getData() cannot be null")

                it.createdOn.let {
                    it
                } ?: throw IOException("getCreatedOn() cannot be null")

                it.fileExtension.let {
                    it
                } ?: throw IOException("getFileExtension() cannot be null")

                it.lastModifiedOn.let {
                    it
                } ?: throw IOException("getLastModifiedOn() cannot be null")

                it.version.let {
                    it
                } ?: throw IOException("getVersion() cannot be null")

                it.id.let {
                    it
                } ?: throw IOException("getId() cannot be null")

                it.externalId.let {
                    it
                } ?: throw IOException("getExternalId() cannot be null")

                it.name.let {
                    it
                } ?: throw IOException("getName() cannot be null")

                it.objectStatus.let {
                    it
                } ?: throw IOException("getObjectStatus() cannot be null")

                it.objectType.let {
                    it
                } ?: throw IOException("getObjectType() cannot be null")
            }
        }
    }
}
