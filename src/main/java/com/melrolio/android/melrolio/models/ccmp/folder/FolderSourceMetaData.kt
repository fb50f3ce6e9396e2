/*
 * Converts folder source metadata to and from JSON: two optional string identifiers plus a target
 * object status that defaults to DRAFT. The adapter asks the supplied Gson for an ObjectStatus
 * adapter once and uses it in both directions, while the strings go through Gson's built-in string
 * adapter. Writing leaves out absent identifiers and requires a status. Reading starts from a
 * default instance and fills in only the keys present.
 */
package com.melrolio.android.melrolio.models.ccmp.folder

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import java.io.IOException

data class FolderSourceMetaData @JvmOverloads constructor(
        @SerializedName("identityProviderAccountId")
        var identityProviderAccountId: String? = null,

        @SerializedName("publisherFolderFileId")
        var publisherFolderFileId: String? = null,

        /**
         * ObjectStatus indicates the status of the target object
         */
        @SerializedName("targetObjectStatus")
        var targetObjectStatus: ObjectStatus = ObjectStatus.DRAFT
) {
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<FolderSourceMetaData>() {
        /**
         * Resolved once per adapter instance, so the status is encoded by whatever adapter the
         * given Gson holds for ObjectStatus.
         */
        private val objectStatusAdapter = gson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        companion object {
            /**
             * Type token of the adapted class.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<FolderSourceMetaData> = TypeToken.get(FolderSourceMetaData::class.java)
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: FolderSourceMetaData?) {
            when {
                value == null -> out.nullValue()
                else -> {
                    out.beginObject()
                    // Null identifiers are omitted from the object rather than written as JSON
                    // null.
                    if (value.identityProviderAccountId != null) {
                        out.name("identityProviderAccountId")
                        TypeAdapters.STRING.write(out, value.identityProviderAccountId)
                    }
                    if (value.publisherFolderFileId != null) {
                        out.name("publisherFolderFileId")
                        TypeAdapters.STRING.write(out, value.publisherFolderFileId)
                    }
                    // A null status makes the write throw an IOException after beginObject has
                    // already been emitted.
                    if (value.targetObjectStatus != null) {
                        out.name("targetObjectStatus")
                        objectStatusAdapter.write(out, value.targetObjectStatus)
                    } else if (value.targetObjectStatus == null) {
                        throw IOException("getTargetObjectStatus() cannot be null")
                    }

                    // With both identifiers null the output holds only the status, e.g.
                    // {"targetObjectStatus":…} with the DRAFT encoding for a default instance.
                    out.endObject();
                }
            }
        }

        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): FolderSourceMetaData? {
            // A JSON null gives a null result, and so does any non-object value, which is skipped
            // first.
            if (JsonToken.NULL == jsonReader.peek()) {
                jsonReader.nextNull()
                return null
            }
            // Missing keys keep their constructor defaults, so {"publisherFolderFileId":"x"} reads
            // as identityProviderAccountId null, publisherFolderFileId "x", targetObjectStatus
            // DRAFT.
            val metaData = FolderSourceMetaData()
            when (jsonReader.peek()) {
                JsonToken.BEGIN_OBJECT -> jsonReader.beginObject()
                else -> {
                    jsonReader.skipValue()
                    return null
                }
            }

            while (jsonReader.hasNext()) {
                val nameJson = jsonReader.nextName()
                // Unknown keys are skipped, and a repeated key keeps its last value.
                when (nameJson) {
                    "identityProviderAccountId" -> metaData.identityProviderAccountId =
                            TypeAdapters.STRING.read(jsonReader)
                    "publisherFolderFileId" -> metaData.publisherFolderFileId =
                            TypeAdapters.STRING.read(jsonReader)
                    "targetObjectStatus" -> metaData.targetObjectStatus =
                            objectStatusAdapter.read(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            // Consumes the closing brace once hasNext reports the end of the object.
            jsonReader.endObject()

            // targetObjectStatus must never be null after reading.
            if (metaData.targetObjectStatus == null) {
                throw IOException("getTargetObjectStatus() cannot be null")
            }

            return metaData
        }
    }
}
