/*
 * Models one search hit as a single flat record that can stand for several kinds of object, with
 * most properties optional, and converts it to and from JSON through a hand-written Gson adapter.
 * The data class holds the values and derives a breadcrumb label, while the nested adapter writes
 * optional properties only when non-null and reads keys in any order onto a default-constructed
 * instance. The five identity properties shared through ICCMPObject (id, name, objectType,
 * objectStatus, externalId) are treated as required by both directions, and a null for any of them
 * ends the conversion with an IOException. Count properties are plain ints that default to 0 and
 * are always written.
 */
package com.melrolio.android.melrolio.models.search

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.user.AdminStatus
import com.vimeo.stag.KnownTypeAdapters.DOUBLE
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException
import java.util.Date

/**
 * Every constructor parameter has a default, so SearchCCMPObject() builds an empty record that the
 * adapter fills key by key; absent optional values stay null, the four counts stay 0, and the
 * interface properties start as "", DOCUMENT and ARCHIVED, with siteId nullable but defaulting to
 * "".
 */
data class SearchCCMPObject constructor(
        @SerializedName("description") var description: String? = null,
        @SerializedName("enabled") var enabled: Boolean? = null,
        @SerializedName("draftRevisionId") var draftRevisionId: String? = null,
        @SerializedName("publishedRevisionId") var publishedRevisionId: String? = null,
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("draftRevisionDate") var draftRevisionDate: Date? = null,
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("publishedRevisionDate") var publishedRevisionDate: Date? = null,
        @SerializedName("type") var type: String? = null,
        @SerializedName("breadcrumbs") var breadcrumbs: List<Breadcrumbs>? = null,
        @SerializedName("superType") var superType: String? = null,
        @SerializedName("uri") var uri: String? = null,
        @SerializedName("anonymous") var anonymous: Boolean? = null,
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("dueOn") var dueOn: Date? = null,
        @SerializedName("memberCount") var memberCount: Int = 0,
        @SerializedName("linkedJobTitle") var linkedJobTitle: String? = null,
        @SerializedName("linkedLocation") var linkedLocation: String? = null,
        @SerializedName("givenName") var givenName: String? = null,
        @SerializedName("surname") var surname: String? = null,
        @SerializedName("location") var location: String? = null,
        @SerializedName("jobTitle") var jobTitle: String? = null,
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("endOn") var endOn: Date? = null,
        @SerializedName("adminStatus") var adminStatus: AdminStatus? = null,
        @SerializedName("creditHours") var creditHours: Double? = null,
        @SerializedName("number") var number: String? = null,
        @SerializedName("certificateCount") var certificateCount: Int = 0,
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("startOn") var startOn: Date? = null,
        @SerializedName("filledSeatsCount") var filledSeatsCount: Int = 0,
        @SerializedName("isOpen") var isOpen: Boolean? = null,
        @SerializedName("maxSeatCount") var maxSeatCount: Int = 0,
        @SerializedName("standardsManualName") var standardsManualName: String? = null,
        @SerializedName("revisionName") var revisionName: String? = null,
        @SerializedName("revisionId") var revisionId: String? = null,
        @SerializedName("closed") var closed: Boolean? = null,
        @SerializedName("isSubscribed") var isSubscribed: Boolean? = null,
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("publishedOn") var publishedOn: Date? = null,
        @JsonAdapter(EpochDateTypeAdapter::class)
        @SerializedName("expireOn") var expireOn: Date? = null,
        @SerializedName("id") override var id: String = "",
        @SerializedName("siteId") override var siteId: String? = "",
        @SerializedName("name") override var name: String = "",
        @SerializedName("objectType") override var objectType: ObjectType = ObjectType.DOCUMENT,
        @SerializedName("objectStatus") override var objectStatus: ObjectStatus = ObjectStatus.ARCHIVED,
        @SerializedName("externalId") override var externalId: String = ""
) : ICCMPObject {

    // Names of the first breadcrumb's trail joined by " / ", or "" when there is none
    val breadcrumbString: String
        get() {
            // A null breadcrumbs list skips this block and falls through to the final return, so
            // both null and empty lists give "".
            breadcrumbs?.let {
                // Only index 0 is read; for example, breadcrumbs = [b0, b1] where b0.trail holds
                // names "Home" and "Docs" gives "Home / Docs", and b1 is ignored; a null trail on
                // b0 also yields "".
                return if (it.isEmpty())
                    ""
                else
                    it[0].trail?.joinToString(" / ") { it.name } ?: ""
            }
            // Reached only when breadcrumbs is null.
            return ""
        }

    // Streaming adapter that spells out each key by hand instead of using reflection, so adding a
    // property to the data class also needs a matching branch in both write and read or the
    // property is silently dropped from JSON.
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SearchCCMPObject>() {

        /**
         * Each date property gets its own EpochDateTypeAdapter wrapped with Gson's nullSafe, which
         * writes JSON null for a null Date and returns null when it reads a JSON null token, so a
         * null date in the payload never reaches the epoch parser.
         */
        private val draftRevisionDateAdapter = EpochDateTypeAdapter().nullSafe()
        private val publishedRevisionDateAdapter = EpochDateTypeAdapter().nullSafe()
        private val dueOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val endOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val startOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val publishedOnAdapter = EpochDateTypeAdapter().nullSafe()
        private val expireOnAdapter = EpochDateTypeAdapter().nullSafe()
        /**
         * Resolved once, when the adapter is built, so the Gson instance passed in must already be
         * able to produce an adapter for Breadcrumbs at that point.
         */
        private val breadcrumbAdapter = mGson.getAdapter(Breadcrumbs.TypeAdapter.TYPE_TOKEN)
        /**
         * Reads and writes a JSON array element by element with the single breadcrumb adapter,
         * using ListInstantiator to create the list that read returns.
         */
        private val breadcrumbsAdapter = ListTypeAdapter(breadcrumbAdapter, ListInstantiator())
        /**
         * Enum-typed values go through whatever adapter the given Gson resolves for each enum, so
         * their JSON spelling is decided by that Gson configuration and not by this class.
         */
        private val adminStatusAdapter = mGson.getAdapter(TypeToken.get(AdminStatus::class.java))
        private val objectTypeAdapter = mGson.getAdapter(TypeToken.get(ObjectType::class.java))
        private val objectStatusAdapter = mGson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        @Throws(IOException::class)
        override fun write(out: com.google.gson.stream.JsonWriter, value: SearchCCMPObject?) {
            // A null record becomes a JSON null, matching read, which turns a JSON null back into
            // null.
            if (value == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            // Optional properties are emitted only when non-null, so the output carries no "key":
            // null pairs; reading that output back leaves those properties at their null defaults,
            // giving an equal record.
            if (value.description != null) {
                out.name("description")
                TypeAdapters.STRING.write(out, value.description)
            }
            if (value.enabled != null) {
                out.name("enabled")
                TypeAdapters.BOOLEAN.write(out, value.enabled)
            }
            if (value.draftRevisionId != null) {
                out.name("draftRevisionId")
                TypeAdapters.STRING.write(out, value.draftRevisionId)
            }
            if (value.publishedRevisionId != null) {
                out.name("publishedRevisionId")
                TypeAdapters.STRING.write(out, value.publishedRevisionId)
            }
            if (value.draftRevisionDate != null) {
                out.name("draftRevisionDate")
                draftRevisionDateAdapter.write(out, value.draftRevisionDate)
            }
            if (value.publishedRevisionDate != null) {
                out.name("publishedRevisionDate")
                publishedRevisionDateAdapter.write(out, value.publishedRevisionDate)
            }
            if (value.type != null) {
                out.name("type")
                TypeAdapters.STRING.write(out, value.type)
            }
            if (value.breadcrumbs != null) {
                out.name("breadcrumbs")
                breadcrumbsAdapter.write(out, value.breadcrumbs)
            }
            if (value.superType != null) {
                out.name("superType")
                TypeAdapters.STRING.write(out, value.superType)
            }
            if (value.uri != null) {
                out.name("uri")
                TypeAdapters.STRING.write(out, value.uri)
            }
            if (value.anonymous != null) {
                out.name("anonymous")
                TypeAdapters.BOOLEAN.write(out, value.anonymous)
            }
            if (value.dueOn != null) {
                out.name("dueOn")
                dueOnAdapter.write(out, value.dueOn)
            }
            // Counts are written on every call, even when 0, and widened with toLong to suit
            // JsonWriter.value(long); for example, memberCount 3 becomes "memberCount":3.
            out.name("memberCount")
            out.value(value.memberCount.toLong())
            if (value.linkedJobTitle != null) {
                out.name("linkedJobTitle")
                TypeAdapters.STRING.write(out, value.linkedJobTitle)
            }
            if (value.linkedLocation != null) {
                out.name("linkedLocation")
                TypeAdapters.STRING.write(out, value.linkedLocation)
            }
            if (value.givenName != null) {
                out.name("givenName")
                TypeAdapters.STRING.write(out, value.givenName)
            }
            if (value.surname != null) {
                out.name("surname")
                TypeAdapters.STRING.write(out, value.surname)
            }
            if (value.location != null) {
                out.name("location")
                TypeAdapters.STRING.write(out, value.location)
            }
            if (value.jobTitle != null) {
                out.name("jobTitle")
                TypeAdapters.STRING.write(out, value.jobTitle)
            }
            if (value.endOn != null) {
                out.name("endOn")
                endOnAdapter.write(out, value.endOn)
            }
            // adminStatus is optional here, unlike objectType and objectStatus, so a null value is
            // left out instead of raising an error.
            if (value.adminStatus != null) {
                out.name("adminStatus")
                adminStatusAdapter.write(out, value.adminStatus)
            }
            // creditHours goes through stag's DOUBLE adapter, which keeps the fractional part, for
            // example 1.5 is written as 1.5.
            if (value.creditHours != null) {
                out.name("creditHours")
                DOUBLE.write(out, value.creditHours)
            }
            if (value.number != null) {
                out.name("number")
                TypeAdapters.STRING.write(out, value.number)
            }
            // Written unconditionally like memberCount, so a reader receives 0 rather than a
            // missing key when no certificates are counted.
            out.name("certificateCount")
            out.value(value.certificateCount.toLong())
            if (value.startOn != null) {
                out.name("startOn")
                startOnAdapter.write(out, value.startOn)
            }
            out.name("filledSeatsCount")
            out.value(value.filledSeatsCount.toLong())
            if (value.isOpen != null) {
                out.name("isOpen")
                TypeAdapters.BOOLEAN.write(out, value.isOpen)
            }
            out.name("maxSeatCount")
            out.value(value.maxSeatCount.toLong())
            if (value.standardsManualName != null) {
                out.name("standardsManualName")
                TypeAdapters.STRING.write(out, value.standardsManualName)
            }
            if (value.revisionName != null) {
                out.name("revisionName")
                TypeAdapters.STRING.write(out, value.revisionName)
            }
            if (value.revisionId != null) {
                out.name("revisionId")
                TypeAdapters.STRING.write(out, value.revisionId)
            }
            if (value.closed != null) {
                out.name("closed")
                TypeAdapters.BOOLEAN.write(out, value.closed)
            }
            if (value.isSubscribed != null) {
                out.name("isSubscribed")
                TypeAdapters.BOOLEAN.write(out, value.isSubscribed)
            }
            if (value.publishedOn != null) {
                out.name("publishedOn")
                publishedOnAdapter.write(out, value.publishedOn)
            }
            if (value.expireOn != null) {
                out.name("expireOn")
                expireOnAdapter.write(out, value.expireOn)
            }
            // Start of the required block: id, name, objectType, objectStatus and externalId are
            // each written when present, and a null one stops serialization with an IOException
            // naming its getter, leaving the writer partway through an unfinished object.
            if (value.id != null) {
                out.name("id")
                TypeAdapters.STRING.write(out, value.id)
            } else if (value.id == null) {
                throw IOException("getId() cannot be null")
            }
            // siteId belongs to the interface but is handled as optional, so a null siteId is
            // simply left out.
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
            // The enum adapters from the constructor serialize the two required status values; a
            // null here takes the exception branch like the string-valued required properties.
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
            // Closes the object only after every required property has been written.
            out.endObject()
        }

        @Throws(IOException::class)
        override fun read(`in`: com.google.gson.stream.JsonReader): SearchCCMPObject? {
            // The token is peeked first so that a null or a non-object value can be consumed
            // without trying beginObject, which would fail on those tokens.
            val peek = `in`.peek()
            if (JsonToken.NULL == peek) {
                `in`.nextNull()
                return null
            }
            // Any value other than an object, such as a string or an array in a list of results,
            // is skipped whole and read as null instead of aborting the surrounding parse.
            if (JsonToken.BEGIN_OBJECT != peek) {
                `in`.skipValue()
                return null
            }
            `in`.beginObject()
            // Starts from all defaults, so a key missing from the JSON keeps its default; for
            // example, {"id":"7"} yields name "", objectType DOCUMENT and objectStatus ARCHIVED
            // without raising an error.
            val obj = SearchCCMPObject()
            // Keys are matched one at a time in whatever order they arrive, and a key seen twice
            // ends with its last value.
            while (`in`.hasNext()) {
                val s1 = `in`.nextName()
                // Unknown keys go to skipValue so that new server fields are ignored; the required
                // keys throw an IOException when their value is an explicit JSON null, while the
                // count keys go through stag's PrimitiveIntTypeAdapter, which is given the field's
                // current value along with the reader. For example,
                // {"memberCount":3,"extra":{"a":1}} sets memberCount to 3 and discards "extra"
                // with its nested content.
                when (s1) {
                    "anonymous" -> obj.anonymous = TypeAdapters.BOOLEAN.read(`in`)
                    "expireOn" -> obj.expireOn = expireOnAdapter.read(`in`)
                    "startOn" -> obj.startOn = startOnAdapter.read(`in`)
                    "surname" -> obj.surname = TypeAdapters.STRING.read(`in`)
                    "linkedJobTitle" -> obj.linkedJobTitle = TypeAdapters.STRING.read(`in`)
                    "description" -> obj.description = TypeAdapters.STRING.read(`in`)
                    "externalId" -> obj.externalId = TypeAdapters.STRING.read(`in`) ?: throw IOException("getExternalId() cannot be null")
                    "jobTitle" -> obj.jobTitle = TypeAdapters.STRING.read(`in`)
                    "enabled" -> obj.enabled = TypeAdapters.BOOLEAN.read(`in`)
                    "filledSeatsCount" -> obj.filledSeatsCount = PrimitiveIntTypeAdapter.read(`in`, obj.filledSeatsCount)
                    "revisionId" -> obj.revisionId = TypeAdapters.STRING.read(`in`)
                    "closed" -> obj.closed = TypeAdapters.BOOLEAN.read(`in`)
                    "draftRevisionId" -> obj.draftRevisionId = TypeAdapters.STRING.read(`in`)
                    "objectStatus" -> obj.objectStatus = objectStatusAdapter.read(`in`) ?: throw IOException("getObjectStatus() cannot be null")
                    "revisionName" -> obj.revisionName = TypeAdapters.STRING.read(`in`)
                    "isOpen" -> obj.isOpen = TypeAdapters.BOOLEAN.read(`in`)
                    "number" -> obj.number = TypeAdapters.STRING.read(`in`)
                    "siteId" -> obj.siteId = TypeAdapters.STRING.read(`in`)
                    "draftRevisionDate" -> obj.draftRevisionDate = draftRevisionDateAdapter.read(`in`)
                    "publishedOn" -> obj.publishedOn = publishedOnAdapter.read(`in`)
                    "standardsManualName" -> obj.standardsManualName = TypeAdapters.STRING.read(`in`)
                    "adminStatus" -> obj.adminStatus = adminStatusAdapter.read(`in`)
                    "superType" -> obj.superType = TypeAdapters.STRING.read(`in`)
                    "creditHours" -> obj.creditHours = DOUBLE.read(`in`)
                    "publishedRevisionDate" -> obj.publishedRevisionDate = publishedRevisionDateAdapter.read(`in`)
                    "breadcrumbs" -> obj.breadcrumbs = breadcrumbsAdapter.read(`in`)
                    "id" -> obj.id = TypeAdapters.STRING.read(`in`) ?: throw IOException("getId() cannot be null")
                    "uri" -> obj.uri = TypeAdapters.STRING.read(`in`)
                    "name" -> obj.name = TypeAdapters.STRING.read(`in`) ?: throw IOException("getName() cannot be null")
                    "type" -> obj.type = TypeAdapters.STRING.read(`in`)
                    "dueOn" -> obj.dueOn = dueOnAdapter.read(`in`)
                    "endOn" -> obj.endOn = endOnAdapter.read(`in`)
                    "maxSeatCount" -> obj.maxSeatCount = PrimitiveIntTypeAdapter.read(`in`, obj.maxSeatCount)
                    "isSubscribed" -> obj.isSubscribed = TypeAdapters.BOOLEAN.read(`in`)
                    "objectType" -> obj.objectType = objectTypeAdapter.read(`in`) ?: throw IOException("getObjectType() cannot be null")
                    "memberCount" -> obj.memberCount = PrimitiveIntTypeAdapter.read(`in`, obj.memberCount)
                    "givenName" -> obj.givenName = TypeAdapters.STRING.read(`in`)
                    "certificateCount" -> obj.certificateCount = PrimitiveIntTypeAdapter.read(`in`, obj.certificateCount)
                    "publishedRevisionId" -> obj.publishedRevisionId = TypeAdapters.STRING.read(`in`)
                    "linkedLocation" -> obj.linkedLocation = TypeAdapters.STRING.read(`in`)
                    "location" -> obj.location = TypeAdapters.STRING.read(`in`)
                    else -> `in`.skipValue()
                }
            }
            // endObject must follow the loop so the reader is left just past this object, ready
            // for the next value in an enclosing array or object.
            `in`.endObject()
            // Final guard on the required identity values after all keys are consumed; because
            // each starts from a non-null default and an explicit null already throws inside the
            // loop, a record that reaches this point carries non-null values for all five.
            if (obj.id == null) throw IOException("getId() cannot be null")
            if (obj.name == null) throw IOException("getName() cannot be null")
            if (obj.objectType == null) throw IOException("getObjectType() cannot be null")
            if (obj.objectStatus == null) throw IOException("getObjectStatus() cannot be null")
            if (obj.externalId == null) throw IOException("getExternalId() cannot be null")
            // The record returned has had every key in the object either assigned or skipped.
            return obj
        }

        companion object {
            @JvmField
            val TYPE_TOKEN = TypeToken.get(SearchCCMPObject::class.java)
        }
    }
}
