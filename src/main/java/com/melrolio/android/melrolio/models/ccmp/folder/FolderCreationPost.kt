/*
 * Converts a folder-creation request between FolderCreationPost objects and JSON through a
 * hand-written Gson adapter. The adapter takes its enum and metadata adapters from the Gson
 * instance at construction, reads keys onto a default-filled instance, and writes only the
 * non-null properties.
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
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import java.io.IOException

data class FolderCreationPost @JvmOverloads constructor(
    @SerializedName("directParentFolderId") var directParentFolderId: String? = null,
    @SerializedName("source") var source: FolderSource = FolderSource.USER_INPUT,
    @SerializedName("sourceMetaData") var sourceMetaData: FolderSourceMetaData? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("objectType") var objectType: ObjectType = ObjectType.FOLDER
) {
    class TypeAdapter(gson: Gson) : GsonTypeAdapter<FolderCreationPost>() {

        companion object {
            /**
             * Static field holding the token for FolderCreationPost, reachable from Java without a
             * Companion accessor.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<FolderCreationPost> = TypeToken.get(FolderCreationPost::class.java)
        }

        private val mGson: Gson
        private val folderSourceAdapter: GsonTypeAdapter<FolderSource>
        private val sourceMetaDataAdapter: GsonTypeAdapter<FolderSourceMetaData>
        private val objectTypeAdapter: GsonTypeAdapter<ObjectType>

        init {
            mGson = gson
            val folderSourceToken = TypeToken.get<FolderSource>(FolderSource::class.java)
            val objectTypeToken = TypeToken.get<ObjectType>(ObjectType::class.java)
            folderSourceAdapter = gson.getAdapter(folderSourceToken)
            // The nested sourceMetaData object is handled by whatever adapter gson returns for the
            // token FolderSourceMetaData.TypeAdapter declares.
            sourceMetaDataAdapter = gson.getAdapter(FolderSourceMetaData.TypeAdapter.TYPE_TOKEN)
            objectTypeAdapter = gson.getAdapter(objectTypeToken)
        }

        /**
         * A JSON null or a non-object value is consumed and yields null instead of throwing.
         */
        override fun read(reader: JsonReader?): FolderCreationPost? {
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
            // Absent keys keep the constructor defaults, so {"name": "Docs"} reads as a FOLDER
            // from USER_INPUT with no parent folder.
            val o = FolderCreationPost()
            while (reader.hasNext()) {
                // Unknown keys are skipped together with their values, and a repeated key leaves
                // its last value.
                when (reader.nextName()) {
                    "directParentFolderId" -> o.directParentFolderId = TypeAdapters.STRING.read(reader)
                    "source" -> o.source = folderSourceAdapter.read(reader)
                    "sourceMetaData" -> o.sourceMetaData = sourceMetaDataAdapter.read(reader)
                    "name" -> o.name = TypeAdapters.STRING.read(reader)
                    "objectType" -> o.objectType = objectTypeAdapter.read(reader)
                    else -> reader.skipValue()
                }
            }
            // Closing the object here leaves the reader just past it for whatever value follows in
            // the stream.
            reader.endObject()
            if (o.source == null) {
                throw IOException("getSource() cannot be null")
            }
            if (o.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            return o
        }

        /**
         * A null request writes JSON null; otherwise directParentFolderId, sourceMetaData and name
         * are left out when null, while source and objectType are written from their values.
         */
        override fun write(writer: JsonWriter?, o: FolderCreationPost?) {
            if (o == null) {
                writer!!.nullValue()
                return
            }
            writer!!.beginObject()
            if (o.directParentFolderId != null) {
                writer.name("directParentFolderId")
                TypeAdapters.STRING.write(writer, o.directParentFolderId)
            }
            if (o.source != null) {
                writer.name("source")
                folderSourceAdapter.write(writer, o.source)
            } else if (o.source == null) {
                throw IOException("getSource() cannot be null")
            }
            if (o.sourceMetaData != null) {
                writer.name("sourceMetaData")
                sourceMetaDataAdapter.write(writer, o.sourceMetaData)
            }
            if (o.name != null) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, o.name)
            }
            if (o.objectType != null) {
                writer.name("objectType")
                objectTypeAdapter.write(writer, o.objectType)
            } else if (o.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            // Key order in the output is fixed: directParentFolderId, source, sourceMetaData,
            // name, objectType.
            writer.endObject()
        }

    }
}
