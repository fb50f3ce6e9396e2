/*
 * Models one document revision record as it travels in JSON: its file reference, status, publish,
 * archive and signature dates, calling context, and the shared object identity fields from
 * ICCMPObject. Every property is mutable and has a default, so a no-argument instance can be built
 * and filled in key by key. The nested TypeAdapter converts by hand. Its write emits keys in a
 * fixed order and leaves out null optional values. Its read accepts keys in any order and skips
 * unknown ones. Date fields go through EpochDateTypeAdapter, and nested objects and enums go
 * through adapters taken from the Gson instance supplied at construction.
 */
package com.melrolio.android.melrolio.models.ccmp.document.revision

import com.google.gson.Gson
import com.google.gson.TypeAdapter as GsonTypeAdapter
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
import com.melrolio.android.melrolio.models.ccmp.file.CCMPFile
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException
import java.util.Date

data class DocumentRevision(

    @SerializedName("archiveOn")
    @JsonAdapter(EpochDateTypeAdapter::class)
    var archiveOn: Date? = null,
    @SerializedName("documentId")
    var documentId: String = "",
    @SerializedName("file")
    var file: CCMPFile? = CCMPFile(),
    @SerializedName("fileId")
    var fileId: String = "",
    @SerializedName("lastPublishedOn")
    @JsonAdapter(EpochDateTypeAdapter::class)
    var lastPublishedOn: Date? = null,
    @SerializedName("publishOn")
    @JsonAdapter(EpochDateTypeAdapter::class)
    var publishOn: Date? = null,
    @SerializedName("signaturesDueOn")
    @JsonAdapter(EpochDateTypeAdapter::class)
    var signaturesDueOn: Date? = null,
    @SerializedName("signatureDueDays")
    var signatureDueDays: Int? = null,
    @SerializedName("signatureTimerInSeconds")
    var signatureTimerInSeconds: Int? = null,
    @SerializedName("requiredTestForSignatureId")
    var requiredTestForSignatureId: String? = null,
    @SerializedName("revisionDate")
    @JsonAdapter(EpochDateTypeAdapter::class)
    var revisionDate: Date? = null,
    @SerializedName("status")
    var status: RevisionStatus = RevisionStatus.ARCHIVED,
    @SerializedName("comments")
    var comments: String? = null,
    @SerializedName("callingContext")
    var callingContext: DocumentRevisionCallingContext = DocumentRevisionCallingContext(),

    // ICCMPObject
    @SerializedName("id")
    override var id: String = "",
    @SerializedName("siteId")
    override var siteId: String? = "",
    @SerializedName("name")
    override var name: String = "",
    @SerializedName("objectType")
    override var objectType: ObjectType = ObjectType.DOCUMENT_REVISION,
    @SerializedName("objectStatus")
    override var objectStatus: ObjectStatus = ObjectStatus.ARCHIVED,
    @SerializedName("externalId")
    override var externalId: String = ""

) : ICCMPObject {

    // The Gson is used only by the field initializers below, so all delegate adapters are looked
    // up once when this adapter is constructed, not on every call. Each date field has its own
    // EpochDateTypeAdapter wrapped in nullSafe().
    class TypeAdapter(private val gson: Gson): GsonTypeAdapter<DocumentRevision>() {
        /**
         * nullSafe() writes a JSON null for a null Date and returns null on a JSON null without
         * calling the inner adapter. In write it is only reached with non-null dates. In read, a
         * JSON null clears the date.
         */
        private val archiveOnAdapter: GsonTypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        private val lastPublishedOnAdapter: GsonTypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        private val publishOnAdapter: GsonTypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        private val signaturesDueOnAdapter: GsonTypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        private val revisionDateAdapter: GsonTypeAdapter<Date> = EpochDateTypeAdapter().nullSafe()
        /**
         * fileAdapter and callingContextAdapter use whatever adapter this Gson resolves for those
         * TYPE_TOKENs, so a nested file or calling context is written and read by that adapter,
         * not by code here.
         */
        private val fileAdapter = gson.getAdapter(CCMPFile.TypeAdapter.TYPE_TOKEN)
        /**
         * The three enum fields are converted by whatever adapter the Gson holds for each enum
         * class.
         */
        private val statusAdapter = gson.getAdapter(TypeToken.get(RevisionStatus::class.java))
        private val callingContextAdapter = gson.getAdapter(DocumentRevisionCallingContext.TypeAdapter.TYPE_TOKEN)
        private val objectTypeAdapter = gson.getAdapter(TypeToken.get(ObjectType::class.java))
        private val objectStatusAdapter = gson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        /**
         * A null instance becomes a JSON null literal. Otherwise a single object is written with
         * keys in declaration order. An optional property that is null is omitted, not written as
         * null. For example, signatureDueDays = null produces no "signatureDueDays" key, and read
         * then leaves the default null in place.
         */
        override fun write(out: JsonWriter, instance: DocumentRevision?) {
            if (instance == null) {
                out.nullValue()
            } else {
                out.beginObject()
                instance.archiveOn?.let {
                    out.name("archiveOn")
                    archiveOnAdapter.write(out, it)
                }
                // documentId, fileId, id, name and externalId are declared as non-null Strings, so
                // these keys are emitted on every write, empty strings included.
                instance.documentId?.let {
                    out.name("documentId")
                    TypeAdapters.STRING.write(out, it)
                } ?: throw IOException("getDocumentId() cannot be null")
                // When file is null the key is omitted. On read, an absent "file" key keeps the
                // default CCMPFile() rather than null.
                instance.file?.let {
                    out.name("file")
                    fileAdapter.write(out, it)
                }
                instance.fileId?.let {
                    out.name("fileId")
                    TypeAdapters.STRING.write(out, it)
                } ?: throw IOException("getFileId() cannot be null")
                instance.lastPublishedOn?.let {
                    out.name("lastPublishedOn")
                    lastPublishedOnAdapter.write(out, it)
                }
                instance.publishOn?.let {
                    out.name("publishOn")
                    publishOnAdapter.write(out, it)
                }
                instance.signaturesDueOn?.let {
                    out.name("signaturesDueOn")
                    signaturesDueOnAdapter.write(out, it)
                }
                // The two integer fields are nullable Ints and are written only when set.
                instance.signatureDueDays?.let {
                    out.name("signatureDueDays")
                    KnownTypeAdapters.INTEGER.write(out, it)
                }
                instance.signatureTimerInSeconds?.let {
                    out.name("signatureTimerInSeconds")
                    KnownTypeAdapters.INTEGER.write(out, it)
                }
                instance.requiredTestForSignatureId?.let {
                    out.name("requiredTestForSignatureId")
                    TypeAdapters.STRING.write(out, it)
                }
                instance.revisionDate?.let {
                    out.name("revisionDate")
                    revisionDateAdapter.write(out, it)
                }
                instance.status?.let {
                    out.name("status")
                    statusAdapter.write(out, it)
                } ?: throw IOException("getStatus() cannot be null")
                instance.comments?.let {
                    out.name("comments")
                    TypeAdapters.STRING.write(out, it)
                }
                instance.callingContext?.let {
                    out.name("callingContext")
                    callingContextAdapter.write(out, it)
                } ?: throw IOException("getCallingContext() cannot be null")
                // The ICCMPObject fields are written after the revision's own fields. Of these,
                // only siteId may be left out.
                instance.id?.let {
                    out.name("id")
                    TypeAdapters.STRING.write(out, it)
                } ?: throw IOException("getId() cannot be null")
                instance.siteId?.let {
                    out.name("siteId")
                    TypeAdapters.STRING.write(out, it)
                }
                instance.name?.let {
                    out.name("name")
                    TypeAdapters.STRING.write(out, it)
                } ?: throw IOException("getName() cannot be null")
                instance.objectType?.let {
                    out.name("objectType")
                    objectTypeAdapter.write(out, it)
                } ?: throw IOException("getObjectType() cannot be null")
                instance.objectStatus?.let {
                    out.name("objectStatus")
                    objectStatusAdapter.write(out, it)
                } ?: throw IOException("getObjectStatus() cannot be null")
                instance.externalId?.let {
                    out.name("externalId")
                    TypeAdapters.STRING.write(out, it)
                } ?: throw IOException("getExternalId() cannot be null")
                out.endObject()
            }
        }

        /**
         * Returns null both for a JSON null and for any token that is neither null nor an object,
         * such as an array or a string. That value is consumed with skipValue, so the reader still
         * ends up past it. The result starts from DocumentRevision(), so absent keys keep their
         * defaults. A missing "status" gives ARCHIVED, a missing "objectType" gives
         * DOCUMENT_REVISION, and a missing "id" gives "".
         */
        override fun read(reader: JsonReader): DocumentRevision? {
            var returnValue: DocumentRevision? = null

            when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                }
                JsonToken.BEGIN_OBJECT -> {
                    reader.beginObject()
                    val instance = DocumentRevision()

                    // Keys are matched as they come, so their order in the input does not matter.
                    // When a key appears twice, the later value overwrites the earlier one.
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "archiveOn" -> {
                                instance.archiveOn = archiveOnAdapter.read(reader)
                            }
                            "documentId" -> {
                                // If "documentId" is absent, the default "" stays and no error is
                                // raised. The same holds for fileId, id, name and externalId.
                                instance.documentId = TypeAdapters.STRING.read(reader) ?: throw IOException("getDocumentId() cannot be null")
                            }
                            "file" -> {
                                // A present "file" value replaces the default CCMPFile() with
                                // whatever fileAdapter returns.
                                instance.file = fileAdapter.read(reader)
                            }
                            "fileId" -> {
                                instance.fileId = TypeAdapters.STRING.read(reader) ?: throw IOException("getFileId() cannot be null")
                            }
                            "lastPublishedOn" -> {
                                instance.lastPublishedOn = lastPublishedOnAdapter.read(reader)
                            }
                            "publishOn" -> {
                                instance.publishOn = publishOnAdapter.read(reader)
                            }
                            "signaturesDueOn" -> {
                                instance.signaturesDueOn = signaturesDueOnAdapter.read(reader)
                            }
                            "signatureDueDays" -> {
                                // The integer fields are left null when their keys are absent.
                                instance.signatureDueDays = KnownTypeAdapters.INTEGER.read(reader)
                            }
                            "signatureTimerInSeconds" -> {
                                instance.signatureTimerInSeconds = KnownTypeAdapters.INTEGER.read(reader)
                            }
                            "requiredTestForSignatureId" -> {
                                // Optional strings take a JSON null as null, overwriting any
                                // earlier value.
                                instance.requiredTestForSignatureId = TypeAdapters.STRING.read(reader)
                            }
                            "revisionDate" -> {
                                instance.revisionDate = revisionDateAdapter.read(reader)
                            }
                            "status" -> {
                                // A status string that the enum adapter does not recognise is
                                // rejected with an IOException.
                                instance.status = statusAdapter.read(reader) ?: throw IOException("getStatus() cannot be null")
                            }
                            "comments" -> {
                                instance.comments = TypeAdapters.STRING.read(reader)
                            }
                            "callingContext" -> {
                                // When "callingContext" is absent, the fresh
                                // DocumentRevisionCallingContext() from the constructor stays in
                                // place.
                                instance.callingContext = callingContextAdapter.read(reader) ?: throw IOException("getCallingContext() cannot be null")
                            }
                            "id" -> {
                                instance.id = TypeAdapters.STRING.read(reader) ?: throw IOException("getId() cannot be null")
                            }
                            "siteId" -> {
                                // siteId defaults to "" when absent but becomes null on an
                                // explicit JSON null, so callers can see either value.
                                instance.siteId = TypeAdapters.STRING.read(reader)
                            }
                            "name" -> {
                                instance.name = TypeAdapters.STRING.read(reader) ?: throw IOException("getName() cannot be null")
                            }
                            "objectType" -> {
                                instance.objectType = objectTypeAdapter.read(reader) ?: throw IOException("getObjectType() cannot be null")
                            }
                            "objectStatus" -> {
                                instance.objectStatus = objectStatusAdapter.read(reader) ?: throw IOException("getObjectStatus() cannot be null")
                            }
                            "externalId" -> {
                                instance.externalId = TypeAdapters.STRING.read(reader) ?: throw IOException("getExternalId() cannot be null")
                            }
                            else -> {
                                // skipValue consumes the whole value of an unknown key, nested
                                // objects and arrays included, so extra fields in the input do not
                                // break parsing.
                                reader.skipValue()
                            }
                        }
                    }
                    // The closing brace must be consumed before returning, so that an enclosing
                    // reader, for example one walking an array of revisions, resumes at the next
                    // token.
                    reader.endObject()

                    // An explicit JSON null for a required field throws as it is read; the checks
                    // below run after the whole object is consumed.
                    instance.documentId ?: throw IOException("getDocumentId() cannot be null")
                    instance.fileId ?: throw IOException("getFileId() cannot be null")
                    instance.status ?: throw IOException("getStatus() cannot be null")
                    instance.callingContext ?: throw IOException("getCallingContext() cannot be null")
                    instance.id ?: throw IOException("getId() cannot be null")
                    instance.name ?: throw IOException("getName() cannot be null")
                    instance.objectType ?: throw IOException("getObjectType() cannot be null")
                    instance.objectStatus ?: throw IOException("getObjectStatus() cannot be null")
                    instance.externalId ?: throw IOException("getExternalId() cannot be null")

                    // returnValue is assigned only on this path. Any IOException thrown above
                    // propagates, and no partly filled instance is returned.
                    returnValue = instance
                }
                else -> {
                    reader.skipValue()
                }
            }
            return returnValue
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<DocumentRevision> = TypeToken.get(DocumentRevision::class.java)
        }
    }
}
