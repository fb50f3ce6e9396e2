/*
 * Represents a partial update to a document, where every property is nullable and null means "not
 * part of this patch", and provides a hand-written Gson streaming adapter for it. Reading starts
 * from an empty patch and fills properties by JSON key, skipping keys it does not know. Writing
 * emits only the non-null properties, so the JSON object carries exactly the fields being changed.
 * The nested folder patch and object status are delegated to adapters obtained from the Gson
 * instance handed to the adapter, and effectiveOn goes through the project's EpochDateTypeAdapter.
 */
package com.melrolio.android.melrolio.models.ccmp.document

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.folder.DocumentFolderPatch
import java.io.IOException
import java.util.Date

data class DocumentPatch @JvmOverloads constructor(
        @SerializedName("folder") var folder: DocumentFolderPatch? = null,
        @SerializedName("description") var description: String? = null,
        @SerializedName("effectiveOn") @JsonAdapter(EpochDateTypeAdapter::class) var effectiveOn: Date? = null,
        @SerializedName("enabled") var enabled: Boolean? = null,
        @SerializedName("canDiscussPublication") var canDiscussPublication: Boolean? = null,
        @SerializedName("canViewPublicationComments") var canViewPublicationComments: Boolean? = null,
        @SerializedName("signaturesEnabled") var signaturesEnabled: Boolean? = null,
        @SerializedName("signaturesEnabledOn") var signaturesEnabledOn: Boolean? = null,
        @SerializedName("isPublic") var isPublic: Boolean? = null,
        @SerializedName("type") var type: String? = null,
        @SerializedName("name") var name: String? = null,
        @SerializedName("objectStatus") var objectStatus: ObjectStatus? = null,
        @SerializedName("externalId") var externalId: String? = null) {

    // Streaming adapter; only non-null fields are written.
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<DocumentPatch>() {
        /**
         * nullSafe makes a JSON null read back as null without reaching the epoch adapter, so
         * "effectiveOn": null leaves effectiveOn null.
         */
        private val effectiveOnAdapter = EpochDateTypeAdapter().nullSafe()
        /**
         * Resolved once, when this adapter is constructed, from whatever adapter mGson holds for
         * DocumentFolderPatch's token.
         */
        private val folderAdapter: com.google.gson.TypeAdapter<DocumentFolderPatch> = mGson.getAdapter(DocumentFolderPatch.TypeAdapter.TYPE_TOKEN)
        /**
         * Looked up by class, so the adapter mGson holds for ObjectStatus decides its JSON form in
         * both directions.
         */
        private val objectStatusAdapter = mGson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        companion object {
            // @JvmField exposes the token as a plain static field, so Java code can use it without
            // going through the companion.
            @JvmField
            val TYPE_TOKEN: TypeToken<DocumentPatch> = TypeToken.get(DocumentPatch::class.java)
        }

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): DocumentPatch? {
            // Three cases: JSON null yields null, an object is parsed, and any other token is
            // consumed and also yields null.
            val peek = `in`.peek()
            when (peek) {
                JsonToken.NULL -> {
                    `in`.nextNull()
                    return null
                }
                JsonToken.BEGIN_OBJECT -> {
                    `in`.beginObject()
                    // Starts with all properties null, so keys missing from the JSON stay null in
                    // the result.
                    val documentFolderPatch = DocumentPatch()

                    while (`in`.hasNext()) {
                        val name = `in`.nextName()
                        // Each matched key assigns its property, so if a key appears twice the
                        // last value wins. Gson's STRING adapter also accepts numbers and booleans
                        // as text, and BOOLEAN accepts a string such as "true".
                        when (name) {
                            "folder" -> {
                                documentFolderPatch.folder = folderAdapter.read(`in`)
                            }
                            "description" -> {
                                documentFolderPatch.description = TypeAdapters.STRING.read(`in`)
                            }
                            "effectiveOn" -> {
                                documentFolderPatch.effectiveOn = effectiveOnAdapter.read(`in`)
                            }
                            "enabled" -> {
                                documentFolderPatch.enabled = TypeAdapters.BOOLEAN.read(`in`)
                            }
                            "canDiscussPublication" -> {
                                documentFolderPatch.canDiscussPublication = TypeAdapters.BOOLEAN.read(`in`)
                            }
                            "canViewPublicationComments" -> {
                                documentFolderPatch.canViewPublicationComments = TypeAdapters.BOOLEAN.read(`in`)
                            }
                            "signaturesEnabled" -> {
                                documentFolderPatch.signaturesEnabled = TypeAdapters.BOOLEAN.read(`in`)
                            }
                            "signaturesEnabledOn" -> {
                                documentFolderPatch.signaturesEnabledOn = TypeAdapters.BOOLEAN.read(`in`)
                            }
                            "isPublic" -> {
                                documentFolderPatch.isPublic = TypeAdapters.BOOLEAN.read(`in`)
                            }
                            "type" -> {
                                documentFolderPatch.type = TypeAdapters.STRING.read(`in`)
                            }
                            "name" -> {
                                documentFolderPatch.name = TypeAdapters.STRING.read(`in`)
                            }
                            "objectStatus" -> {
                                documentFolderPatch.objectStatus = objectStatusAdapter.read(`in`)
                            }
                            "externalId" -> {
                                documentFolderPatch.externalId = TypeAdapters.STRING.read(`in`)
                            }
                            else -> {
                                // Unknown keys are skipped along with any nested value, so extra
                                // fields in the input do not stop parsing.
                                `in`.skipValue()
                            }
                        }
                    }

                    // Must follow the loop so the reader is left just past the closing brace for
                    // whatever reads next.
                    `in`.endObject()
                    return documentFolderPatch
                }
                else -> {
                    // For example, for input [1,2] the whole array is consumed and null is
                    // returned rather than an exception.
                    `in`.skipValue()
                    return null
                }
            }
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: DocumentPatch?) {
            // A null patch becomes a JSON null, not an empty object.
            if (null == value) {
                out.nullValue()
                return
            }

            out.beginObject()

            // Each block below follows the same rule: a null property writes neither its key nor a
            // value, so this adapter can never send an explicit JSON null for a field.
            if (null != value.folder) {
                out.name("folder")
                folderAdapter.write(out, value.folder)
            }

            if (null != value.description) {
                out.name("description")
                TypeAdapters.STRING.write(out, value.description)
            }

            if (null != value.effectiveOn) {
                out.name("effectiveOn")
                // The value is non-null here, so the nullSafe wrapper passes straight to the epoch
                // adapter.
                effectiveOnAdapter.write(out, value.effectiveOn)
            }

            if (null != value.enabled) {
                out.name("enabled")
                // Written as a JSON literal true or false, not as a string.
                TypeAdapters.BOOLEAN.write(out, value.enabled)
            }

            if (null != value.canDiscussPublication) {
                out.name("canDiscussPublication")
                TypeAdapters.BOOLEAN.write(out, value.canDiscussPublication)
            }

            if (null != value.canViewPublicationComments) {
                out.name("canViewPublicationComments")
                TypeAdapters.BOOLEAN.write(out, value.canViewPublicationComments)
            }

            if (null != value.signaturesEnabled) {
                out.name("signaturesEnabled")
                TypeAdapters.BOOLEAN.write(out, value.signaturesEnabled)
            }

            if (null != value.signaturesEnabledOn) {
                out.name("signaturesEnabledOn")
                TypeAdapters.BOOLEAN.write(out, value.signaturesEnabledOn)
            }

            if (null != value.isPublic) {
                out.name("isPublic")
                TypeAdapters.BOOLEAN.write(out, value.isPublic)
            }

            if (null != value.type) {
                out.name("type")
                TypeAdapters.STRING.write(out, value.type)
            }

            if (null != value.name) {
                out.name("name")
                TypeAdapters.STRING.write(out, value.name)
            }

            if (null != value.objectStatus) {
                out.name("objectStatus")
                // Whatever form mGson's ObjectStatus adapter produces is written here.
                objectStatusAdapter.write(out, value.objectStatus)
            }

            if (null != value.externalId) {
                out.name("externalId")
                TypeAdapters.STRING.write(out, value.externalId)
            }

            // Keys come out in the order of the blocks above, for example a patch with only name =
            // "A" and enabled = false writes {"enabled":false,"name":"A"}, and an all-null patch
            // writes {}.
            out.endObject()
        }
    }
}
