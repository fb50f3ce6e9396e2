/*
 * Models a document record and converts it to and from JSON with Gson. The data class gives every
 * field a default, so a Document built with no arguments, or read from JSON that lacks some keys,
 * still has a value for each non-nullable field. Its derived properties choose which revision id
 * to use and format the tag names. The nested TypeAdapter streams the object by hand: it writes
 * fields in a fixed order and reads keys in any order onto a default instance. It uses adapters
 * for nested types that it looks up once from the Gson it is built with, and both directions throw
 * an IOException when a non-nullable field would be null.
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
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException
import java.util.Date

data class Document @JvmOverloads constructor(
    @SerializedName(value = "enabled")
    var enabled: Boolean = false,
    @SerializedName(value = "canDiscussPublication")
    var canDiscussPublication: Boolean = false,
    @SerializedName(value = "canViewPublicationComments")
    var canViewPublicationComments: Boolean = false,
    @SerializedName(value = "description")
    var description: String?="",
    @SerializedName(value = "draftRevisionId")
    var draftRevisionId: String?="",
    @SerializedName(value = "effectiveOn")
    @JsonAdapter(value = EpochDateTypeAdapter::class)
    var effectiveOn: Date = Date(0L),
    @SerializedName(value = "publishedRevisionId")
    var publishedRevisionId: String?="",
    @SerializedName(value = "publishedOn")
    @JsonAdapter(value = EpochDateTypeAdapter::class)
    var publishedOn: Date?=Date(0L),
    @SerializedName(value = "signaturesDueOn")
    @JsonAdapter(value = EpochDateTypeAdapter::class)
    var signaturesDueOn: Date?=Date(0L),
    @SerializedName(value = "tags")
    var tags: List<Tag> = listOf(),
    @SerializedName(value = "type")
    var type: String = "",
    @SerializedName(value = "revisions")
    var revisions: List<DocumentRevision> = listOf(),
    @SerializedName(value = "callingContext")
    var documentCallingContext: DocumentCallingContext = DocumentCallingContext(),
    @SerializedName(value = "activeRevision")
    var activeRevision: DocumentRevision = DocumentRevision(),
    @SerializedName(value = "breadcrumbs")
    var breadcrumbs: List<BreadcrumbTrail> = listOf(),
    @SerializedName(value = "isDocumentNameUnique")
    var isDocumentNameUnique: Boolean = false,
    @SerializedName(value = "signaturesEnabledOn")
    @JsonAdapter(value = EpochDateTypeAdapter::class)
    var signaturesEnabledOn: Date? = null,
    @SerializedName(value = "signaturesEnabled")
    var signaturesEnabled: Boolean?=false,
    @SerializedName(value = "isPublic")
    var isPublic: Boolean = false,
    @SerializedName(value = "id")
    override var id: String = "",
    @SerializedName(value = "siteId")
    override var siteId: String?="",
    @SerializedName(value = "name")
    override var name: String = "",
    @SerializedName(value = "objectType")
    override var objectType: ObjectType = ObjectType.DOCUMENT,
    @SerializedName(value = "objectStatus")
    override var objectStatus: ObjectStatus = ObjectStatus.ARCHIVED,
    @SerializedName(value = "externalId")
    override var externalId: String = ""
) : ICCMPObject {

    /**
     * @return the revisionID representing an archived Document revision, which will be returned
     * if this Document has no draft or published revision, i.e. it has zero or more archived
     * revisions.
     */
    private val archiveRevisionId: String
        get() {
            // Sorting ascending by revisionDate and taking the last element picks the newest
            // revision; for dates 1, 3, 2 the order becomes 1, 2, 3 and the revision dated 3 wins.
            // sortedBy is stable, so among equal dates the one listed last in revisions is chosen.
            val revision = revisions
                .sortedBy { revision -> revision.revisionDate }
                .lastOrNull()

            // An empty revisions list makes lastOrNull return null, so the result falls back to an
            // empty string rather than null.
            return revision?.id ?: ""
        }

    // Picks the revision id by priority: published first, then draft, then the newest revision
    // from archiveRevisionId. A null, empty or whitespace-only id counts as absent, so a blank
    // publishedRevisionId with draftRevisionId "d1" yields "d1". The result is empty when all
    // three are absent.
    val documentRevisionId: String
        get() {
            if(publishedRevisionId?.isNotBlank() == true){
                // The explicit cast is needed because Kotlin does not smart-cast a mutable
                // property after the null check above.
                return publishedRevisionId as String
            }
            else {
                if(draftRevisionId?.isNotBlank() == true){
                    return draftRevisionId as String
                }
                else{
                    return archiveRevisionId
                }
            }
        }

    // Joins tag names with a comma and a space, so tags named a and b give "a, b"; an empty list
    // gives an empty string.
    val tagsAsString: String
        get() = tags.joinToString(separator = ", ") { tag -> tag.name }

    // Nested adapters are resolved once, when this adapter is built, and reused for every write
    // and read. Writing emits the fields in a fixed order, while reading accepts keys in any order
    // and fills a default Document.
    class TypeAdapter(gson: Gson) : com.google.gson.TypeAdapter<Document>() {

        /**
         * Each date field gets its own EpochDateTypeAdapter wrapped by nullSafe. The wrapper
         * writes a JSON null for a null Date and returns null on a JSON null without invoking the
         * wrapped adapter.
         */
        private val effectiveOnAdapter: com.google.gson.TypeAdapter<Date> =
            EpochDateTypeAdapter().nullSafe()
        private val publishedOnAdapter: com.google.gson.TypeAdapter<Date> =
            EpochDateTypeAdapter().nullSafe()
        private val signaturesDueOnAdapter: com.google.gson.TypeAdapter<Date> =
            EpochDateTypeAdapter().nullSafe()
        private val signaturesEnabledOnAdapter: com.google.gson.TypeAdapter<Date> =
            EpochDateTypeAdapter().nullSafe()

        /**
         * Element adapters come from the Gson passed in, so any adapter that Gson has registered
         * for Tag, DocumentRevision, DocumentCallingContext or BreadcrumbTrail decides how those
         * parts of a Document are read and written.
         */
        private val tagAdapter: com.google.gson.TypeAdapter<Tag> =
            gson.getAdapter(Tag.TypeAdapter.TYPE_TOKEN)
        /**
         * The list adapter applies tagAdapter to each element and builds the list through
         * ListInstantiator. Revisions and breadcrumbs follow the same pattern.
         */
        private val tagsAdapter: com.google.gson.TypeAdapter<List<Tag>> =
            KnownTypeAdapters.ListTypeAdapter(tagAdapter, KnownTypeAdapters.ListInstantiator())

        /**
         * documentRevisionAdapter serves both the single activeRevision field and, through
         * revisionsAdapter, each element of revisions.
         */
        private val documentRevisionAdapter: com.google.gson.TypeAdapter<DocumentRevision> =
            gson.getAdapter(DocumentRevision.TypeAdapter.TYPE_TOKEN)
        private val revisionsAdapter: com.google.gson.TypeAdapter<List<DocumentRevision>> =
            KnownTypeAdapters.ListTypeAdapter(documentRevisionAdapter, KnownTypeAdapters.ListInstantiator())
        private val callingContextAdapter: com.google.gson.TypeAdapter<DocumentCallingContext> =
            gson.getAdapter(DocumentCallingContext.TypeAdapter.TYPE_TOKEN)

        private val breadcrumbAdapter: com.google.gson.TypeAdapter<BreadcrumbTrail> =
            gson.getAdapter(BreadcrumbTrail.TypeAdapter.TYPE_TOKEN)
        private val breadcrumbsAdapter: com.google.gson.TypeAdapter<List<BreadcrumbTrail>> =
            KnownTypeAdapters.ListTypeAdapter(breadcrumbAdapter, KnownTypeAdapters.ListInstantiator())

        /**
         * Both enums use whatever adapter the given Gson supplies for their classes, so their JSON
         * form is decided there rather than here.
         */
        private val objectTypeAdapter: com.google.gson.TypeAdapter<ObjectType> = gson.getAdapter(
            TypeToken.get(ObjectType::class.java)
        )
        private val objectStatusAdapter: com.google.gson.TypeAdapter<ObjectStatus> = gson.getAdapter(
            TypeToken.get(ObjectStatus::class.java)
        )

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: Document?) {
            // A null Document is written as a JSON null, so the caller gets a valid token instead
            // of an empty slot.
            if (value == null) {
                out.nullValue()
                return
            }
            // Keys are written in the fixed order below. Nullable properties that are null are
            // left out entirely instead of being written as JSON null. The primitive flags
            // enabled, canDiscussPublication, canViewPublicationComments, isDocumentNameUnique and
            // isPublic are always written.
            out.beginObject()

            out.name("enabled")
            out.value(value.enabled)

            out.name("canDiscussPublication")
            out.value(value.canDiscussPublication)

            out.name("canViewPublicationComments")
            out.value(value.canViewPublicationComments)

            // An empty description is still written, since only null is skipped. A document read
            // with "description": null is therefore written back without the key.
            if (value.description != null) {
                out.name("description")
                TypeAdapters.STRING.write(out, value.description)
            }

            if (value.draftRevisionId != null) {
                out.name("draftRevisionId")
                TypeAdapters.STRING.write(out, value.draftRevisionId)
            }

            // For non-nullable properties such as effectiveOn, the key is written whenever the
            // value is set from Kotlin code. The IOException branch carries the same message that
            // read uses when this field is null.
            if (value.effectiveOn != null) {
                out.name("effectiveOn")
                effectiveOnAdapter.write(out, value.effectiveOn)
            } else if (value.effectiveOn == null) {
                throw IOException("getEffectiveOn() cannot be null")
            }

            if (value.publishedRevisionId != null) {
                out.name("publishedRevisionId")
                TypeAdapters.STRING.write(out, value.publishedRevisionId)
            }

            // publishedOn defaults to Date(0L), not null, so a default Document writes publishedOn
            // through the date adapter; only an explicit null omits it. signaturesDueOn behaves
            // the same way.
            if (value.publishedOn != null) {
                out.name("publishedOn")
                publishedOnAdapter.write(out, value.publishedOn)
            }

            if (value.signaturesDueOn != null) {
                out.name("signaturesDueOn")
                signaturesDueOnAdapter.write(out, value.signaturesDueOn)
            }

            // An empty tags list still gets its key here, because only null is treated
            // differently.
            if (value.tags != null) {
                out.name("tags")
                tagsAdapter.write(out, value.tags)
            } else if (value.tags == null) {
                throw IOException("getTags() cannot be null")
            }

            if (value.type != null) {
                out.name("type")
                TypeAdapters.STRING.write(out, value.type)
            } else if (value.type == null) {
                throw IOException("getType() cannot be null")
            }

            if (value.revisions != null) {
                out.name("revisions")
                revisionsAdapter.write(out, value.revisions)
            } else if (value.revisions == null) {
                throw IOException("getRevisions() cannot be null")
            }

            // The Kotlin property documentCallingContext is written under the key callingContext,
            // which is also the key read expects.
            if (value.documentCallingContext != null) {
                out.name("callingContext")
                callingContextAdapter.write(out, value.documentCallingContext)
            } else if (value.documentCallingContext == null) {
                throw IOException("getDocumentCallingContext() cannot be null")
            }

            if (value.activeRevision != null) {
                out.name("activeRevision")
                documentRevisionAdapter.write(out, value.activeRevision)
            } else if (value.activeRevision == null) {
                throw IOException("getActiveRevision() cannot be null")
            }

            if (value.breadcrumbs != null) {
                out.name("breadcrumbs")
                breadcrumbsAdapter.write(out, value.breadcrumbs)
            } else if (value.breadcrumbs == null) {
                throw IOException("getBreadcrumbs() cannot be null")
            }

            out.name("isDocumentNameUnique")
            out.value(value.isDocumentNameUnique)

            // signaturesEnabledOn defaults to null, so unlike the other three dates, a default
            // Document omits this key.
            if (value.signaturesEnabledOn != null) {
                out.name("signaturesEnabledOn")
                signaturesEnabledOnAdapter.write(out, value.signaturesEnabledOn)
            }

            // signaturesEnabled is a nullable Boolean and goes through the boxed BOOLEAN adapter.
            // Null omits the key, while false is written.
            if (value.signaturesEnabled != null) {
                out.name("signaturesEnabled")
                TypeAdapters.BOOLEAN.write(out, value.signaturesEnabled)
            }

            out.name("isPublic")
            out.value(value.isPublic)

            if (value.id != null) {
                out.name("id")
                TypeAdapters.STRING.write(out, value.id)
            } else if (value.id == null) {
                throw IOException("getId() cannot be null")
            }

            if (value.siteId != null) {
                out.name("siteId")
                TypeAdapters.STRING.write(out, value.siteId)
            }

            if (value.name != null) {
                out.name("name")
                TypeAdapters.STRING.write(out, value.name)
            } else if (value.name == null) {
                throw IOException("getName() cannot be null")
            }

            // objectType and objectStatus go through the Gson-supplied enum adapters. A default
            // Document writes ObjectType.DOCUMENT and ObjectStatus.ARCHIVED in whatever form those
            // adapters produce.
            if (value.objectType != null) {
                out.name("objectType")
                objectTypeAdapter.write(out, value.objectType)
            } else if (value.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }

            if (value.objectStatus != null) {
                out.name("objectStatus")
                objectStatusAdapter.write(out, value.objectStatus)
            } else if (value.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }

            if (value.externalId != null) {
                out.name("externalId")
                TypeAdapters.STRING.write(out, value.externalId)
            } else if (value.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }

            out.endObject()
        }

        @Throws(IOException::class)
        override fun read(reader: JsonReader): Document? {
            // A JSON null is consumed and mapped to a null Document. Any other non-object value,
            // such as an array or a string, is skipped as a whole and also yields null, so the
            // surrounding read continues past it.
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            } else if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Because reading starts from a default instance, absent keys keep the constructor
            // defaults. JSON {} therefore gives a Document with empty id and name, epoch-zero
            // dates except signaturesEnabledOn, and objectStatus ARCHIVED.
            val outDocument = Document()

            // Keys may arrive in any order. A key seen twice is applied twice, so the later value
            // wins. Unknown keys are skipped with skipValue, which keeps the reader positioned at
            // the next name.
            while (reader.hasNext()) {
                // Key matching is case-sensitive, so a key spelled with different capitals falls
                // to the skip branch. For non-nullable fields, a JSON null makes the Elvis branch
                // throw an IOException at once. Nullable fields accept null and replace their
                // non-null defaults: description, draftRevisionId, publishedRevisionId, siteId,
                // signaturesEnabled and the three optional dates. Each primitive flag passes its
                // current value to PrimitiveBooleanTypeAdapter.read along with the reader.
                when (reader.nextName()) {
                    "enabled" -> outDocument.enabled =
                        KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, outDocument.enabled)
                    "canDiscussPublication" -> outDocument.canDiscussPublication =
                        KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, outDocument.canDiscussPublication)
                    "canViewPublicationComments" -> outDocument.canViewPublicationComments =
                        KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, outDocument.canViewPublicationComments)
                    "description" -> outDocument.description = TypeAdapters.STRING.read(reader)
                    "draftRevisionId" -> outDocument.draftRevisionId =
                        TypeAdapters.STRING.read(reader)
                    "effectiveOn" -> outDocument.effectiveOn = effectiveOnAdapter.read(reader)
                        ?: throw IOException("getEffectiveOn() cannot be null")
                    "publishedRevisionId" -> outDocument.publishedRevisionId =
                        TypeAdapters.STRING.read(reader)
                    "publishedOn" -> outDocument.publishedOn = publishedOnAdapter.read(reader)
                    "signaturesDueOn" -> outDocument.signaturesDueOn =
                        signaturesDueOnAdapter.read(reader)
                    "tags" -> outDocument.tags = tagsAdapter.read(reader)
                        ?: throw IOException("getTags() cannot be null")
                    "type" -> outDocument.type = TypeAdapters.STRING.read(reader)
                        ?: throw IOException("getType() cannot be null")
                    "revisions" -> outDocument.revisions = revisionsAdapter.read(reader)
                        ?: throw IOException("getRevisions() cannot be null")
                    "callingContext" -> outDocument.documentCallingContext =
                        callingContextAdapter.read(reader)
                            ?: throw IOException("getDocumentCallingContext() cannot be null")
                    "activeRevision" -> outDocument.activeRevision =
                        documentRevisionAdapter.read(reader)
                            ?: throw IOException("getActiveRevision() cannot be null")
                    "breadcrumbs" -> outDocument.breadcrumbs = breadcrumbsAdapter.read(reader)
                        ?: throw IOException("getBreadcrumbs() cannot be null")
                    "isDocumentNameUnique" -> outDocument.isDocumentNameUnique =
                        KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, outDocument.isDocumentNameUnique)
                    "signaturesEnabledOn" -> outDocument.signaturesEnabledOn =
                        signaturesEnabledOnAdapter.read(reader)
                    "signaturesEnabled" -> outDocument.signaturesEnabled =
                        TypeAdapters.BOOLEAN.read(reader)
                    "isPublic" -> outDocument.isPublic =
                        KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, outDocument.isPublic)
                    "id" -> outDocument.id = TypeAdapters.STRING.read(reader)
                        ?: throw IOException("getId() cannot be null")
                    "siteId" -> outDocument.siteId = TypeAdapters.STRING.read(reader)
                    "name" -> outDocument.name = TypeAdapters.STRING.read(reader)
                        ?: throw IOException("getName() cannot be null")
                    "objectType" -> outDocument.objectType = objectTypeAdapter.read(reader)
                        ?: throw IOException("getObjectType() cannot be null")
                    "objectStatus" -> outDocument.objectStatus = objectStatusAdapter.read(reader)
                        ?: throw IOException("getObjectStatus() cannot be null")
                    "externalId" -> outDocument.externalId = TypeAdapters.STRING.read(reader)
                        ?: throw IOException("getExternalId() cannot be null")
                    else -> reader.skipValue()
                }
            }

            // A JSON null for a required field is rejected as it is read. The checks below run only
            // after the whole object is consumed, and they stop at the first failure. The order of
            // this chain sets which message is reported when several fields are missing.
            reader.endObject()
            if (outDocument.effectiveOn == null) {
                throw IOException("getEffectiveOn() cannot be null")
            } else if (outDocument.tags == null) {
                throw IOException("getTags() cannot be null")
            } else if (outDocument.type == null) {
                throw IOException("getType() cannot be null")
            } else if (outDocument.revisions == null) {
                throw IOException("getRevisions() cannot be null")
            } else if (outDocument.documentCallingContext == null) {
                throw IOException("getDocumentCallingContext() cannot be null")
            } else if (outDocument.activeRevision == null) {
                throw IOException("getActiveRevision() cannot be null")
            } else if (outDocument.breadcrumbs == null) {
                throw IOException("getBreadcrumbs() cannot be null")
            } else if (outDocument.id == null) {
                throw IOException("getId() cannot be null")
            } else if (outDocument.name == null) {
                throw IOException("getName() cannot be null")
            } else if (outDocument.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            } else if (outDocument.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            } else if (outDocument.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            } else
                return outDocument
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Document> = TypeToken.get(Document::class.java)
        }
    }
}
