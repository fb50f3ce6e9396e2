/*
 * Maps an external storage provider document to a document record and converts it to and from JSON
 * with a hand-written Gson adapter. The nested TypeAdapter fills a freshly constructed instance
 * key by key, so absent keys keep their constructor defaults, and it writes the fields back in a
 * fixed order. Status and object type values are delegated to adapters that are fetched once from
 * the shared Gson instance when the outer adapter is built.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import java.io.IOException

/**
 * EDMS file class. Represent the mapping between an external storage provider document
 * and a EDMS document of the specified object type.
 *
 * @property id EDMS document id
 * @property fileImportStatus the import status
 * @property objectType the type of the EDMS object
 */
data class StorageProviderFile(

    @field:SerializedName("id")
    var id: String? = null,

    @field:SerializedName("fileImportStatus")
    var fileImportStatus: FileImportStatus =
        FileImportStatus.NOT_IMPORTED,

    @field:SerializedName("objectType")
    var objectType: ObjectType = ObjectType.EXTERNAL_STORAGE_PROVIDER_DOCUMENT
) {

    class TypeAdapter(private val mGson: Gson) :
        com.google.gson.TypeAdapter<StorageProviderFile>() {

        companion object {
            /**
             * JvmField exposes the token as a plain static field, so Java code can pass it to
             * Gson.getAdapter the same way this adapter does with the FileImportStatus token.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<StorageProviderFile> =
                TypeToken.get(StorageProviderFile::class.java)
        }

        private val fileImportStatusAdapter: com.google.gson.TypeAdapter<FileImportStatus> =
            mGson.getAdapter(FileImportStatus.TypeAdapter.TYPE_TOKEN)

        private val objectTypeAdapter: com.google.gson.TypeAdapter<ObjectType> =
            mGson.getAdapter(TypeToken.get(ObjectType::class.java))

        /**
         * @throws IOException if {@link fileImportStatus} or {@link objectType} are null
         */
        override fun read(jsonReader: JsonReader): StorageProviderFile? {
            // JSON null becomes a null result, and any non-object value such as a string or array
            // is skipped and also yields null, so one malformed entry does not stop the
            // surrounding parse.
            val jsonToken = jsonReader.peek()
            if (JsonToken.NULL == jsonToken) {
                jsonReader.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != jsonToken) {
                jsonReader.skipValue()
                return null
            }
            jsonReader.beginObject()
            // Starting from the defaults means {"id":"42"} reads as id "42", status NOT_IMPORTED
            // and object type EXTERNAL_STORAGE_PROVIDER_DOCUMENT.
            var file: StorageProviderFile? =
                StorageProviderFile()


            while (jsonReader.hasNext()) {
                // The key strings compared here must stay in step with the SerializedName values
                // on the properties, or a renamed key silently falls through to skipValue.
                val name = jsonReader.nextName()

                if (name == "fileImportStatus") {
                    // A JSON null for the status is rejected at once with an IOException instead
                    // of leaving NOT_IMPORTED in place.
                    file!!.fileImportStatus = fileImportStatusAdapter.read(jsonReader)
                        ?: throw IOException("getFileImportStatus() cannot be null")
                } else if (name == "id") {
                    (file!!).id = TypeAdapters.STRING.read(jsonReader)
                } else if (name == "objectType") {
                    file!!.objectType = objectTypeAdapter.read(jsonReader)
                } else {
                    jsonReader.skipValue()
                }
            }

            jsonReader.endObject()
            if (file!!.fileImportStatus == null) {
                throw IOException("getFileImportStatus() cannot be null")
            } else if (file!!.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }

            return file
        }

        /**
         * @throws IOException if {@link fileImportStatus} or {@link objectType} are null
         */
        override fun write(jsonWriter: JsonWriter, file: StorageProviderFile?) {
            if (file == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            // The id key is omitted when id is null, so a default instance writes only
            // fileImportStatus and then objectType; read turns the missing key back into a null
            // id.
            if (file.id != null) {
                jsonWriter.name("id")
                TypeAdapters.STRING.write(jsonWriter, file.id)
            }
            if (file.fileImportStatus != null) {
                jsonWriter.name("fileImportStatus")
                fileImportStatusAdapter.write(jsonWriter, file.fileImportStatus)
            } else if (file.fileImportStatus == null) {
                throw IOException("getFileImportStatus() cannot be null")
            }

            if (file.objectType != null) {
                jsonWriter.name("objectType")
                objectTypeAdapter.write(jsonWriter, file.objectType)
            } else if (file.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }

            jsonWriter.endObject()
        }
    }

}
