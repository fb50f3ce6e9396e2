/*
 * Converts StorageProviderLink to and from JSON objects for Gson, using a hand-written adapter.
 * The nested TypeAdapter builds all its child adapters once, from the Gson it is given: one date
 * adapter per date field, list adapters that wrap the element adapters found through each model's
 * TYPE_TOKEN, and Gson's adapters for the two enums. write() emits the fields in a fixed order,
 * always writing booleans and required fields and dropping null optional strings. read() fills a
 * default-built instance key by key, so absent keys keep their defaults and unknown keys are
 * skipped. The annotations on the constructor name the same keys and the same date adapter that
 * TypeAdapter uses itself.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.Breadcrumb
import com.melrolio.android.melrolio.models.ccmp.document.Tag
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import java.io.IOException
import java.util.Date

/**
 * Gson model of a storage provider link. Every field has a default, so the no-argument constructor
 * that read() uses always succeeds. Fields marked required are written unconditionally and checked
 * for null as they are read; the rest are omitted from output when null.
 */
data class StorageProviderLink(
    @SerializedName("originalSourceFiles") var originalSourceFiles: List<StorageProviderSource> = emptyList(), /* required */
    @SerializedName("description") var description: String? = null,
    @SerializedName("draftRevisionId") var draftRevisionId: String? = null,
    @JsonAdapter(EpochDateTypeAdapter::class) @SerializedName("signaturesDueOn") var signaturesDueOn: Date = Date(0), /* required */
    @JsonAdapter(EpochDateTypeAdapter::class) @SerializedName("effectiveOn") var effectiveOn: Date = Date(0), /* required */
    @SerializedName("enabled") var enabled: Boolean = true, /* required */
    @SerializedName("canDiscussPublication") var canDiscussPublication: Boolean = false, /* required */
    @SerializedName("canViewPublicationComments") var canViewPublicationComments: Boolean = false, /* required */
    @SerializedName("isDocumentNameUnique") var isDocumentNameUnique: Boolean = false, /* required */
    @SerializedName("publishedRevisionId") var publishedRevisionId: String? = null,
    @JsonAdapter(EpochDateTypeAdapter::class) @SerializedName("publishedOn") var publishedOn: Date = Date(0), /* required */
    @SerializedName("signaturesEnabled") var signaturesEnabled: Boolean = false, /* required */
    @JsonAdapter(EpochDateTypeAdapter::class) @SerializedName("signaturesEnabledOn") var signaturesEnabledOn: Date = Date(0), /* required */
    @SerializedName("revisions") var revisions: List<DocumentRevision> = emptyList(), /* required */
    @SerializedName("isPublic") var isPublic: Boolean = false, /* required */
    @JsonAdapter(EpochDateTypeAdapter::class) @SerializedName("nextReviewDate") var nextReviewDate: Date = Date(0), /* required */
    @SerializedName("breadcrumbs") var breadcrumbs: List<Breadcrumb> = emptyList(), /* required */
    @SerializedName("tags") var tags: List<Tag> = emptyList(), /* required */
    @SerializedName("type") var type: String? = null,
    @SerializedName("id") var id: String? = null,
    @SerializedName("siteId") var siteId: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("objectType") var objectType: ObjectType = ObjectType.EXTERNAL_STORAGE_PROVIDER, /* required */
    @SerializedName("objectStatus") var objectStatus: ObjectStatus = ObjectStatus.DRAFT, /* required */
    @SerializedName("externalId") var externalId: String? = null
) {
    // Fetches all of its child adapters from gson while it is being constructed. The Gson passed
    // in must therefore already be able to supply adapters for StorageProviderSource,
    // DocumentRevision, Breadcrumb, Tag, ObjectType and ObjectStatus, or construction fails. One
    // instance can then be reused for every read and write.
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<StorageProviderLink>() {
        companion object {
            @JvmField
            val TYPE_TOKEN = com.google.gson.reflect.TypeToken.get(StorageProviderLink::class.java)

        }

        /**
         * The five date fields share one adapter type but each keeps its own instance. nullSafe()
         * makes a JSON null read back as a null Date, which read() then rejects.
         */
        private val signaturesDueOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val effectiveOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val publishedOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val signaturesEnabledOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val nextReviewDateAdapter = EpochDateTypeAdapter().nullSafe()
        /**
         * This element adapter is looked up by StorageProviderSource's own token. The list adapter
         * on the next line hands each array element to it, in both directions.
         */
        private val sourceAdapter = gson.getAdapter(StorageProviderSource.TypeAdapter.TYPE_TOKEN)
        /**
         * ListInstantiator provides the list that the wrapper fills on read. On write, an empty
         * list still produces a JSON array rather than a missing key.
         */
        private val sourcesAdapter: com.google.gson.TypeAdapter<List<StorageProviderSource>> = ListTypeAdapter(sourceAdapter, ListInstantiator())
        private val documentRevisionAdapter = gson.getAdapter(DocumentRevision.TypeAdapter.TYPE_TOKEN)
        private val revisionsAdapter: com.google.gson.TypeAdapter<List<DocumentRevision>> = ListTypeAdapter(documentRevisionAdapter, ListInstantiator())
        private val breadcrumbAdapter = gson.getAdapter(Breadcrumb.TypeAdapter.TYPE_TOKEN)
        private val breadcrumbsAdapter: com.google.gson.TypeAdapter<List<Breadcrumb>> = ListTypeAdapter(breadcrumbAdapter, ListInstantiator())
        private val tagAdapter = gson.getAdapter(Tag.TypeAdapter.TYPE_TOKEN)
        private val tagsAdapter: com.google.gson.TypeAdapter<List<Tag>> = ListTypeAdapter(tagAdapter, ListInstantiator())
        /**
         * The enum adapters come from gson rather than from a table in this file. How objectType
         * and objectStatus appear in JSON, and which strings read back successfully, therefore
         * depends on what that Gson instance resolves for each enum.
         */
        private val objectTypeAdapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(ObjectType::class.java))
        private val objectStatusAdapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(ObjectStatus::class.java))

        /**
         * Walks the fields in declaration order. For a default-built instance, the output holds
         * originalSourceFiles as [], the five dates, the six booleans (enabled true, the rest
         * false), revisions, breadcrumbs and tags as [], plus objectType and objectStatus. It has
         * no key at all for description, draftRevisionId, publishedRevisionId, type, id, siteId,
         * name or externalId.
         */
        @Throws(IOException::class)
        override fun write(jsonWriter: JsonWriter, storageProviderLink: StorageProviderLink?) {
            // A null link becomes a JSON null, which read() at the top turns back into null.
            if (null == storageProviderLink) {
                jsonWriter.nullValue()
                return
            }

            // Keys are written in this fixed order, but read() accepts them in any order.
            jsonWriter.beginObject()

            // The field's type is non-null, so this branch is the one taken, and the list is
            // written even when it is empty.
            if (storageProviderLink.originalSourceFiles != null) {
                jsonWriter.name("originalSourceFiles")
                sourcesAdapter.write(jsonWriter, storageProviderLink.originalSourceFiles)
            } else if (storageProviderLink.originalSourceFiles == null) {
                throw IOException("getOriginalSourceFiles() cannot be null")
            }
            // Optional strings are dropped when null instead of being written as JSON null.
            // Reading the output back therefore leaves them at their null default.
            if (storageProviderLink.description != null) {
                jsonWriter.name("description")
                TypeAdapters.STRING.write(jsonWriter, storageProviderLink.description)
            }
            if (storageProviderLink.draftRevisionId != null) {
                jsonWriter.name("draftRevisionId")
                TypeAdapters.STRING.write(jsonWriter, storageProviderLink.draftRevisionId)
            }
            // Date(0), the constructor default, is written like any other date; it is not treated
            // as absent.
            if (storageProviderLink.signaturesDueOn != null) {
                jsonWriter.name("signaturesDueOn")
                signaturesDueOnAdapter.write(jsonWriter, storageProviderLink.signaturesDueOn)
            } else if (storageProviderLink.signaturesDueOn == null) {
                throw IOException("getSignaturesDueOn() cannot be null")
            }
            if (storageProviderLink.effectiveOn != null) {
                jsonWriter.name("effectiveOn")
                effectiveOnAdapter.write(jsonWriter, storageProviderLink.effectiveOn)
            } else if (storageProviderLink.effectiveOn == null) {
                throw IOException("getEffectiveOn() cannot be null")
            }
            // A Boolean field cannot be null, so these keys appear in every object written, each
            // with its current value.
            jsonWriter.name("enabled")
            jsonWriter.value(storageProviderLink.enabled)
            jsonWriter.name("canDiscussPublication")
            jsonWriter.value(storageProviderLink.canDiscussPublication)
            jsonWriter.name("canViewPublicationComments")
            jsonWriter.value(storageProviderLink.canViewPublicationComments)
            jsonWriter.name("isDocumentNameUnique")
            jsonWriter.value(storageProviderLink.isDocumentNameUnique)
            // Like the other optional strings, this key is omitted when null.
            if (storageProviderLink.publishedRevisionId != null) {
                jsonWriter.name("publishedRevisionId")
                TypeAdapters.STRING.write(jsonWriter, storageProviderLink.publishedRevisionId)
            }
            // This is the third of the five date fields, each written through its own adapter
            // instance.
            if (storageProviderLink.publishedOn != null) {
                jsonWriter.name("publishedOn")
                publishedOnAdapter.write(jsonWriter, storageProviderLink.publishedOn)
            } else if (storageProviderLink.publishedOn == null) {
                throw IOException("getPublishedOn() cannot be null")
            }
            // signaturesEnabled is written before signaturesEnabledOn here, but read() does not
            // depend on that order.
            jsonWriter.name("signaturesEnabled")
            jsonWriter.value(storageProviderLink.signaturesEnabled)
            if (storageProviderLink.signaturesEnabledOn != null) {
                jsonWriter.name("signaturesEnabledOn")
                signaturesEnabledOnAdapter.write(jsonWriter, storageProviderLink.signaturesEnabledOn)
            } else if (storageProviderLink.signaturesEnabledOn == null) {
                throw IOException("getSignaturesEnabledOn() cannot be null")
            }
            // Each revision is delegated to the DocumentRevision adapter through the list wrapper.
            if (storageProviderLink.revisions != null) {
                jsonWriter.name("revisions")
                revisionsAdapter.write(jsonWriter, storageProviderLink.revisions)
            } else if (storageProviderLink.revisions == null) {
                throw IOException("getRevisions() cannot be null")
            }
            jsonWriter.name("isPublic")
            jsonWriter.value(storageProviderLink.isPublic)
            // nextReviewDate goes through its own nullSafe date adapter, like the other dates.
            if (storageProviderLink.nextReviewDate != null) {
                jsonWriter.name("nextReviewDate")
                nextReviewDateAdapter.write(jsonWriter, storageProviderLink.nextReviewDate)
            } else if (storageProviderLink.nextReviewDate == null) {
                throw IOException("getNextReviewDate() cannot be null")
            }
            // Breadcrumbs and tags each go through their own list wrapper, keeping the order of
            // the lists.
            if (storageProviderLink.breadcrumbs != null) {
                jsonWriter.name("breadcrumbs")
                breadcrumbsAdapter.write(jsonWriter, storageProviderLink.breadcrumbs)
            } else if (storageProviderLink.breadcrumbs == null) {
                throw IOException("getBreadcrumbs() cannot be null")
            }
            if (storageProviderLink.tags != null) {
                jsonWriter.name("tags")
                tagsAdapter.write(jsonWriter, storageProviderLink.tags)
            } else if (storageProviderLink.tags == null) {
                throw IOException("getTags() cannot be null")
            }
            // The four string keys type, id, siteId and name are each omitted independently when
            // null.
            if (storageProviderLink.type != null) {
                jsonWriter.name("type")
                TypeAdapters.STRING.write(jsonWriter, storageProviderLink.type)
            }
            if (storageProviderLink.id != null) {
                jsonWriter.name("id")
                TypeAdapters.STRING.write(jsonWriter, storageProviderLink.id)
            }
            if (storageProviderLink.siteId != null) {
                jsonWriter.name("siteId")
                TypeAdapters.STRING.write(jsonWriter, storageProviderLink.siteId)
            }
            if (storageProviderLink.name != null) {
                jsonWriter.name("name")
                TypeAdapters.STRING.write(jsonWriter, storageProviderLink.name)
            }
            // Written through the Gson-supplied enum adapter, so its JSON form matches what read()
            // parses for this key.
            if (storageProviderLink.objectType != null) {
                jsonWriter.name("objectType")
                objectTypeAdapter.write(jsonWriter, storageProviderLink.objectType)
            } else if (storageProviderLink.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            if (storageProviderLink.objectStatus != null) {
                jsonWriter.name("objectStatus")
                objectStatusAdapter.write(jsonWriter, storageProviderLink.objectStatus)
            } else if (storageProviderLink.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            // externalId is the last key written. It is omitted when null, like the other optional
            // strings.
            if (storageProviderLink.externalId != null) {
                jsonWriter.name("externalId")
                TypeAdapters.STRING.write(jsonWriter, storageProviderLink.externalId)
            }

            // Closes the object opened above, after every branch has written either a name-value
            // pair or nothing.
            jsonWriter.endObject()
        }

        /**
         * Returns null for a JSON null or for any value that is not an object. Otherwise it builds
         * one instance, assigns each known key as it arrives, and fails with IOException when a
         * required field reads as null.
         */
        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): StorageProviderLink? {
            // The null token is consumed, so the reader moves past it before the method returns.
            if (JsonToken.NULL == jsonReader.peek()) {
                jsonReader.nextNull()
                return null
            }
            // A string, number, array or boolean in this position is skipped whole and read as
            // null rather than raising an error. For example, "abc" here yields null and leaves
            // the reader at the next value.
            if (JsonToken.BEGIN_OBJECT != jsonReader.peek()) {
                jsonReader.skipValue()
                return null
            }
            // Only reached when the next token is BEGIN_OBJECT, so beginObject cannot fail on
            // token type.
            jsonReader.beginObject()
            // Starts from constructor defaults. JSON {} therefore yields enabled true, the other
            // booleans false, all five dates Date(0), empty lists, objectType
            // EXTERNAL_STORAGE_PROVIDER, objectStatus DRAFT and null strings.
            var storageProviderLink = StorageProviderLink()
            // Runs until END_OBJECT. A key that appears twice is assigned twice, so the later
            // value wins.
            while (jsonReader.hasNext()) {
                // Every branch must consume exactly one value, either by reading it or with
                // skipValue for unknown names, or the next nextName() would land on a value. Each
                // boolean read also receives the field's current value: the constructor default
                // unless that key already appeared.
                when (jsonReader.nextName()) {
                    "originalSourceFiles" -> storageProviderLink.originalSourceFiles = sourcesAdapter.read(jsonReader) ?: throw IOException("getOriginalSourceFiles() cannot be null")
                    "description" -> storageProviderLink.description = TypeAdapters.STRING.read(jsonReader)
                    "draftRevisionId" -> storageProviderLink.draftRevisionId = TypeAdapters.STRING.read(jsonReader)
                    "signaturesDueOn" -> storageProviderLink.signaturesDueOn = signaturesDueOnAdapter.read(jsonReader) ?: throw IOException("getSignaturesDueOn() cannot be null")
                    "effectiveOn" -> storageProviderLink.effectiveOn = effectiveOnAdapter.read(jsonReader) ?: throw IOException("getEffectiveOn() cannot be null")
                    "enabled" -> storageProviderLink.enabled = PrimitiveBooleanTypeAdapter.read(jsonReader, storageProviderLink.enabled)
                    "canDiscussPublication" -> storageProviderLink.canDiscussPublication = PrimitiveBooleanTypeAdapter.read(jsonReader, storageProviderLink.canDiscussPublication)
                    "canViewPublicationComments" -> storageProviderLink.canViewPublicationComments = PrimitiveBooleanTypeAdapter.read(jsonReader, storageProviderLink.canViewPublicationComments)
                    "isDocumentNameUnique" -> storageProviderLink.isDocumentNameUnique = PrimitiveBooleanTypeAdapter.read(jsonReader, storageProviderLink.isDocumentNameUnique)
                    "publishedRevisionId" -> storageProviderLink.publishedRevisionId = TypeAdapters.STRING.read(jsonReader)
                    "publishedOn" -> storageProviderLink.publishedOn = publishedOnAdapter.read(jsonReader) ?: throw IOException("getPublishedOn() cannot be null")
                    "signaturesEnabled" -> storageProviderLink.signaturesEnabled = PrimitiveBooleanTypeAdapter.read(jsonReader, storageProviderLink.signaturesEnabled)
                    "signaturesEnabledOn" -> storageProviderLink.signaturesEnabledOn = signaturesEnabledOnAdapter.read(jsonReader) ?: throw IOException("getSignaturesEnabledOn() cannot be null")
                    "revisions" -> storageProviderLink.revisions = revisionsAdapter.read(jsonReader) ?: throw IOException("getRevisions() cannot be null")
                    "isPublic" -> storageProviderLink.isPublic = PrimitiveBooleanTypeAdapter.read(jsonReader, storageProviderLink.isPublic)
                    "nextReviewDate" -> storageProviderLink.nextReviewDate = nextReviewDateAdapter.read(jsonReader) ?: throw IOException("getNextReviewDate() cannot be null")
                    "breadcrumbs" -> storageProviderLink.breadcrumbs = breadcrumbsAdapter.read(jsonReader) ?: throw IOException("getBreadcrumbs() cannot be null")
                    "tags" -> storageProviderLink.tags = tagsAdapter.read(jsonReader) ?: throw IOException("getTags() cannot be null")
                    "type" -> storageProviderLink.type = TypeAdapters.STRING.read(jsonReader)
                    "id" -> storageProviderLink.id = TypeAdapters.STRING.read(jsonReader)
                    "siteId" -> storageProviderLink.siteId = TypeAdapters.STRING.read(jsonReader)
                    "name" -> storageProviderLink.name = TypeAdapters.STRING.read(jsonReader)
                    "objectType" -> storageProviderLink.objectType = objectTypeAdapter.read(jsonReader) ?: throw IOException("getObjectType() cannot be null")
                    "objectStatus" -> storageProviderLink.objectStatus = objectStatusAdapter.read(jsonReader) ?: throw IOException("getObjectStatus() cannot be null")
                    "externalId" -> storageProviderLink.externalId = TypeAdapters.STRING.read(jsonReader)
                    else -> jsonReader.skipValue()
                }

            }
            // A required field sent as explicit JSON null, or as a value its adapter cannot map,
            // fails with an IOException as it is read, which can leave the reader partway through
            // this object.
            jsonReader.endObject()
            // These checks repeat, after the whole object is consumed, the null guard applied as
            // each required field is read.
            if (storageProviderLink.originalSourceFiles == null) {
                throw IOException("getOriginalSourceFiles() cannot be null")
            }
            if (storageProviderLink.signaturesDueOn == null) {
                throw IOException("getSignaturesDueOn() cannot be null")
            }
            if (storageProviderLink.effectiveOn == null) {
                throw IOException("getEffectiveOn() cannot be null")
            }
            if (storageProviderLink.publishedOn == null) {
                throw IOException("getPublishedOn() cannot be null")
            }
            if (storageProviderLink.signaturesEnabledOn == null) {
                throw IOException("getSignaturesEnabledOn() cannot be null")
            }
            if (storageProviderLink.revisions == null) {
                throw IOException("getRevisions() cannot be null")
            }
            if (storageProviderLink.nextReviewDate == null) {
                throw IOException("getNextReviewDate() cannot be null")
            }
            if (storageProviderLink.breadcrumbs == null) {
                throw IOException("getBreadcrumbs() cannot be null")
            }
            if (storageProviderLink.tags == null) {
                throw IOException("getTags() cannot be null")
            }
            if (storageProviderLink.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            if (storageProviderLink.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }

            // The instance built in the loop is returned as is. Because its fields are vars, the
            // caller can change it afterwards.
            return storageProviderLink
        }
    }
}
