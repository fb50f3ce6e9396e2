/*
 * Serializes an import target, which pairs a linked object with its file import status, through a
 * Gson streaming adapter that follows the same pattern as the linked-object adapter. The nested
 * object and the status are each handled by the adapter Gson returns for their type tokens. A
 * change to how either nested type is encoded therefore belongs in those adapters, not here.
 * Reading starts from a default target and replaces only the keys present.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Because both properties have defaults, a JSON object lacking either key still yields a complete
 * target: an empty ImportLinkedObject and NOT_IMPORTED.
 */
data class ImportTarget(
    @SerializedName("linkedObject")
    var linkedObject: ImportLinkedObject = ImportLinkedObject(),
    @SerializedName("fileImportStatus")
    var fileImportStatus: FileImportStatus = FileImportStatus.NOT_IMPORTED
) {

    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<ImportTarget>() {
        private val linkedObjectAdapter: com.google.gson.TypeAdapter<ImportLinkedObject>
        private val fileImportStatusAdapter: com.google.gson.TypeAdapter<FileImportStatus>

        /**
         * Both delegates are fetched once per adapter instance; the linked-object adapter comes
         * from the TYPE_TOKEN declared on ImportLinkedObject.TypeAdapter.
         */
        init {
            linkedObjectAdapter = mGson.getAdapter(ImportLinkedObject.TypeAdapter.TYPE_TOKEN)
            fileImportStatusAdapter = mGson.getAdapter(FileImportStatus.TypeAdapter.TYPE_TOKEN)
        }

        /**
         * Example: {} returns a target holding only defaults; {"fileImportStatus":null} throws if
         * the status adapter yields null for it; a non-object value such as [] is skipped and
         * gives null.
         */
        @Throws(IOException::class)
        override fun read(reader: JsonReader): ImportTarget? {
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }
            reader.beginObject()
            val instance = ImportTarget()
            while (reader.hasNext()) {
                val _name = reader.nextName()
                // Keys other than the two known ones are skipped, and a repeated key keeps its
                // last value.
                when (_name) {
                    "linkedObject" -> instance.linkedObject = linkedObjectAdapter.read(reader)
                        ?: throw IOException("getLinkedObject() cannot be null")
                    "fileImportStatus" -> instance.fileImportStatus = fileImportStatusAdapter.read(reader)
                        ?: throw IOException("getFileImportStatus() cannot be null")
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // The nested adapter returns null for a JSON null or a non-object value, and that null
            // breaks the non-null type of linkedObject, so it is rejected as the key is read.
            if (instance.linkedObject == null) {
                throw IOException("getLinkedObject() cannot be null")
            }
            if (instance.fileImportStatus == null) {
                throw IOException("getFileImportStatus() cannot be null")
            }
            return instance
        }

        /**
         * A null target is written as JSON null; otherwise both keys are always emitted,
         * linkedObject first, so the output object has exactly two members.
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: ImportTarget?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            if (value.linkedObject != null) {
                writer.name("linkedObject")
                linkedObjectAdapter.write(writer, value.linkedObject)
            } else if (value.linkedObject == null) {
                throw IOException("getLinkedObject() cannot be null")
            }
            if (value.fileImportStatus != null) {
                writer.name("fileImportStatus")
                fileImportStatusAdapter.write(writer, value.fileImportStatus)
            } else if (value.fileImportStatus == null) {
                throw IOException("getFileImportStatus() cannot be null")
            }
            writer.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<ImportTarget> = TypeToken.get(ImportTarget::class.java)
        }
    }
}
