/*
 * Converts the metadata sent when creating a file link to and from JSON with a hand-written Gson
 * stream adapter; the metadata is a target object status plus two storage-provider identifiers.
 * The status goes through whatever adapter the given Gson instance returns for ObjectStatus,
 * fetched once when the adapter is built. The two identifiers go through Gson's built-in string
 * adapter. read fills a default-constructed instance from the object's keys, and write emits all
 * three keys in a fixed order, with JSON null and Kotlin null mapping to each other.
 */
package com.melrolio.android.melrolio.models.storageprovider.body

import com.google.gson.Gson
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus

import java.io.IOException

data class CreateFileLinkMetadata(
    @SerializedName("targetObjectStatus")
    var targetObjectStatus: ObjectStatus = ObjectStatus.PUBLICATION,

    @SerializedName("storageProviderAccountId")
    var storageProviderAccountId: String = "",

    @SerializedName("storageProviderFileId")
    var storageProviderFileId: String = ""

) {
    class TypeAdapter internal constructor(private val gson: Gson) : com.google.gson.TypeAdapter<CreateFileLinkMetadata>() {
        /**
         * The status adapter comes from Gson instead of being written here, so the JSON form of
         * the status follows however that Gson instance serializes ObjectStatus.
         */
        private val statusAdapter = gson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): CreateFileLinkMetadata? {
            val token = `in`.peek()
            return when (token) {
                JsonToken.NULL -> {
                    `in`.nextNull()
                    null
                }
                JsonToken.BEGIN_OBJECT -> {
                    `in`.beginObject()
                    // Absent keys keep their defaults: {"storageProviderFileId":"f1"} reads with
                    // status PUBLICATION and an empty account id.
                    val builder = CreateFileLinkMetadata()
                    while (`in`.hasNext()) {
                        val name = `in`.nextName()
                        when (name) {
                            "targetObjectStatus" -> {
                                (builder.targetObjectStatus) = statusAdapter.read(`in`)
                            }
                            "storageProviderAccountId" -> {
                                (builder.storageProviderAccountId) = TypeAdapters.STRING.read(`in`)
                            }
                            "storageProviderFileId" -> {
                                (builder.storageProviderFileId) = TypeAdapters.STRING.read(`in`)
                            }
                            else -> {
                                // An unrecognized key is skipped with its whole value, which keeps
                                // the reader on the next key.
                                `in`.skipValue()
                            }
                        }
                    }
                    `in`.endObject()

                    if (builder.targetObjectStatus == null) {
                        throw IOException("getTargetObjectStatus() cannot be null")
                    }

                    if (builder.storageProviderAccountId == null) {
                        throw IOException("getStorageProviderAccountId() cannot be null")
                    }

                    if (builder.storageProviderFileId == null) {
                        throw IOException("getStorageProviderFileId() cannot be null")
                    }

                    builder
                }
                else -> {
                    // Any token other than null or an object is consumed and yields null instead
                    // of an error.
                    `in`.skipValue()
                    null
                }
            }
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: CreateFileLinkMetadata?) {
            if (value == null) {
                out.nullValue()
                return
            }
            // Keys are written in the order targetObjectStatus, storageProviderAccountId,
            // storageProviderFileId, and the status value is produced by the adapter Gson
            // returned.
            out.beginObject()
            if (value.targetObjectStatus != null) {
                out.name("targetObjectStatus")
                statusAdapter.write(out, value.targetObjectStatus)
            } else if (value.targetObjectStatus == null) {
                throw IOException("getTargetObjectStatus() cannot be null")
            }
            if (value.storageProviderAccountId != null) {
                out.name("storageProviderAccountId")
                TypeAdapters.STRING.write(out, value.storageProviderAccountId)
            } else if (value.storageProviderAccountId == null) {
                throw IOException("getStorageProviderAccountId() cannot be null")
            }
            if (value.storageProviderFileId != null) {
                out.name("storageProviderFileId")
                TypeAdapters.STRING.write(out, value.storageProviderFileId)
            } else if (value.storageProviderFileId == null) {
                throw IOException("getStorageProviderFileId() cannot be null")
            }
            out.endObject()
        }

        companion object {
            /**
             * Exposed as a static field for Java callers that need the token to look up this
             * type's adapter through Gson.getAdapter.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<CreateFileLinkMetadata> = TypeToken.get(CreateFileLinkMetadata::class.java)
        }
    }
}
