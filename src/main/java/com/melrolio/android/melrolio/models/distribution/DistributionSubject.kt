/*
 * Models a distribution subject as a Gson-serializable data class that also implements
 * ICCMPObject. The nested TypeAdapter converts between JSON and this class by hand. Its read
 * method starts from a default-built instance and overwrites fields as their keys appear, while
 * write emits keys in constructor order and leaves out optional fields that are null. The adapter
 * looks up its list and enum delegates once from the supplied Gson in its constructor, and then
 * uses them for every read and write. Two helpers map a subject onto the smaller
 * DistributionPatchSubject and Membership types.
 */
package com.melrolio.android.melrolio.models.distribution

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.BreadcrumbTrail
import com.melrolio.android.melrolio.models.ccmp.group.Membership
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

/**
 * Every property has a default, so DistributionSubject() gives id "id", an empty name and
 * externalId, no breadcrumbs, objectType USER and objectStatus PUBLICATION. The JSON reader builds
 * its result from this no-argument form.
 */
data class DistributionSubject(
    /** This property contains the given name.
     */
    @SerializedName("givenName") var givenName: String? = null,
    /** This property contains the user's linked location, if any (absent otherwise).
     */
    @SerializedName("linkedLocation") var linkedLocation: String? = null,
    /** The breadcrumb trails of this object.
     */
    @SerializedName("breadcrumbs") var breadcrumbs: List<BreadcrumbTrail> = emptyList(),
    /** This property contains the linkedObjectTitle.
     */
    @SerializedName("linkedObjectTitle") var linkedObjectTitle: String? = null,
    /** This property contains the location.
     */
    @SerializedName("location") var location: String? = null,
    /** This property contains the username.
     */
    @SerializedName("username") var username: String? = null,
    /** This property contains the isSystem flag.
     */
    @SerializedName("isSystem") var isSystem: Boolean? = null,
    /** This property contains the jobTitle.
     */
    @SerializedName("jobTitle") var jobTitle: String? = null,
    /** This property contains the surname.
     */
    @SerializedName("surname") var surname: String? = null,
    /** Unique ID of the object
     */
    @SerializedName("id") override var id: String = "id",
    /** ID of the site of the object
     */
    @SerializedName("siteId") override var siteId: String? = null,
    /** Name of the object
     */
    @SerializedName("name") override var name: String = "",
    /** Type of ccmp object
     */
    @SerializedName("objectType") override var objectType: ObjectType = ObjectType.USER,
    /** Lifecycle status of the object
     */
    @SerializedName("objectStatus") override var objectStatus: ObjectStatus = ObjectStatus.PUBLICATION,
    /** This property contains the external id.
     */
    @SerializedName("externalId") override var externalId: String = ""
) : ICCMPObject {


    /**
     * Joins the two name parts with one space, and a null part appears as the text "null". For
     * example, givenName "Jo" with no surname gives "Jo null".
     */
    val userName: String
        get() = "$givenName $surname"

    /**
     * Carries only id and objectType, dropping the names, status, site and breadcrumbs.
     */
    fun toDistributionPatchSubject(): DistributionPatchSubject =
        DistributionPatchSubject(id, objectType)

    /**
     * Passes id, externalId and objectType positionally into Membership, in that order.
     */
    fun toMembership(): Membership =
        Membership(id, externalId, objectType)

    /**
     * Compares all fifteen constructor properties with structural ==, so two subjects whose
     * breadcrumb lists hold equal trails are equal even if the lists are different objects.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is DistributionSubject
                && givenName == other.givenName
                && linkedLocation == other.linkedLocation
                && breadcrumbs == other.breadcrumbs
                && linkedObjectTitle == other.linkedObjectTitle
                && location == other.location
                && username == other.username
                && isSystem == other.isSystem
                && jobTitle == other.jobTitle
                && surname == other.surname
                && id == other.id
                && siteId == other.siteId
                && name == other.name
                && objectType == other.objectType
                && objectStatus == other.objectStatus
                && externalId == other.externalId

    /**
     * Folds the same fifteen properties in the same order as equals, so equal subjects hash
     * equally. Each step multiplies the running value by 31 and adds the next hash, and a null
     * property adds 0 through Kotlin's Any?.hashCode(). For example, null givenName and null
     * linkedLocation leave the result at 31*0+0 = 0 after two steps.
     */
    override fun hashCode(): Int {
        var result = givenName.hashCode()
        result = 31 * result + linkedLocation.hashCode()
        result = 31 * result + breadcrumbs.hashCode()
        result = 31 * result + linkedObjectTitle.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + isSystem.hashCode()
        result = 31 * result + jobTitle.hashCode()
        result = 31 * result + surname.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + siteId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + objectType.hashCode()
        result = 31 * result + objectStatus.hashCode()
        result = 31 * result + externalId.hashCode()
        return result
    }

    /**
     * Streams DistributionSubject to and from JSON field by field. The Gson instance is used only
     * in the constructor, to look up delegate adapters.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<DistributionSubject>() {
        private val breadcrumbsAdapter: com.google.gson.TypeAdapter<List<BreadcrumbTrail>>
        private val objectTypeAdapter: com.google.gson.TypeAdapter<ObjectType>
        private val objectStatusAdapter: com.google.gson.TypeAdapter<ObjectStatus>

        /**
         * Delegates are resolved once per adapter instance. The two enum adapters come from Gson's
         * registry for ObjectType and ObjectStatus.
         */
        init {
            val objectTypeToken = TypeToken.get(ObjectType::class.java)
            val objectStatusToken = TypeToken.get(ObjectStatus::class.java)
            val breadcrumbTrailAdapter = gson.getAdapter(BreadcrumbTrail.TypeAdapter.TYPE_TOKEN)
            // Gson is asked only for the per-trail adapter, so a list adapter for breadcrumbs is
            // built around it with KnownTypeAdapters.ListTypeAdapter.
            breadcrumbsAdapter = KnownTypeAdapters.ListTypeAdapter(breadcrumbTrailAdapter, KnownTypeAdapters.ListInstantiator())
            objectTypeAdapter = gson.getAdapter(objectTypeToken)
            objectStatusAdapter = gson.getAdapter(objectStatusToken)
        }


        @Throws(IOException::class)
        override fun read(reader: JsonReader): DistributionSubject? {
            // A JSON null is consumed and maps to a null subject, so a null in a field or array
            // position reads as null rather than failing.
            val peek = reader.peek()
            if (JsonToken.NULL === peek) {
                reader.nextNull()
                return null
            }
            // Any other non-object token, such as a string or number, is skipped whole so the
            // reader moves past it, and the result is also null.
            if (JsonToken.BEGIN_OBJECT !== peek) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Fields missing from the JSON keep the constructor defaults. For example, an object
            // holding only a name still gets id "id" and objectType USER.
            val subject = DistributionSubject()

            while (reader.hasNext()) {
                // Keys may come in any order. An unknown key has its value skipped, and a repeated
                // key overwrites the earlier value because each case assigns directly.
                when (reader.nextName()) {
                    "surname" -> subject.surname = TypeAdapters.STRING.read(reader)
                    "externalId" -> subject.externalId = TypeAdapters.STRING.read(reader)
                    "jobTitle" -> subject.jobTitle = TypeAdapters.STRING.read(reader)
                    "objectStatus" -> subject.objectStatus = objectStatusAdapter.read(reader)
                    "linkedObjectTitle" -> subject.linkedObjectTitle = TypeAdapters.STRING.read(reader)
                    "siteId" -> subject.siteId = TypeAdapters.STRING.read(reader)
                    "username" -> subject.username = TypeAdapters.STRING.read(reader)
                    "isSystem" -> subject.isSystem = TypeAdapters.BOOLEAN.read(reader)
                    "breadcrumbs" -> subject.breadcrumbs = breadcrumbsAdapter.read(reader)
                    "id" -> subject.id = TypeAdapters.STRING.read(reader)
                    "name" -> subject.name = TypeAdapters.STRING.read(reader)
                    "objectType" -> subject.objectType = objectTypeAdapter.read(reader)
                    "givenName" -> subject.givenName = TypeAdapters.STRING.read(reader)
                    "linkedLocation" -> subject.linkedLocation = TypeAdapters.STRING.read(reader)
                    "location" -> subject.location = TypeAdapters.STRING.read(reader)

                    else -> reader.skipValue()
                }
            }
            // Consumes the closing brace once hasNext reports no more keys. The checks below then
            // run on the finished instance.
            reader.endObject()
            if (subject.breadcrumbs == null) {
                throw IOException("getBreadcrumbs() cannot be null")
            }
            if (subject.id == null) {
                throw IOException("getId() cannot be null")
            }
            if (subject.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (subject.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            if (subject.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            if (subject.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }
            return subject
        }

        /**
         * A null subject is written as JSON null, mirroring read. Otherwise keys go out in the
         * same order as the constructor parameters.
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, subject: DistributionSubject?) {
            if (subject == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            // Optional fields are written only when non-null. A subject with no givenName
            // therefore produces no givenName key at all, rather than a key with a null value.
            subject.givenName?.let {
                writer.name("givenName")
                TypeAdapters.STRING.write(writer, subject.givenName)
            }
            subject.linkedLocation?.let {
                writer.name("linkedLocation")
                TypeAdapters.STRING.write(writer, subject.linkedLocation)
            }
            when {
                // Breadcrumbs are always written, so an empty list still appears under its key
                // through the list adapter.
                subject.breadcrumbs != null -> {
                    writer.name("breadcrumbs")
                    breadcrumbsAdapter.write(writer, subject.breadcrumbs)
                }
                subject.breadcrumbs == null -> throw IOException("getBreadcrumbs() cannot be null")
            }
            subject.linkedObjectTitle?.let {
                writer.name("linkedObjectTitle")
                TypeAdapters.STRING.write(writer, subject.linkedObjectTitle)
            }
            subject.location?.let {
                writer.name("location")
                TypeAdapters.STRING.write(writer, subject.location)
            }
            subject.username?.let {
                writer.name("username")
                TypeAdapters.STRING.write(writer, subject.username)
            }
            subject.isSystem?.let {
                writer.name("isSystem")
                TypeAdapters.BOOLEAN.write(writer, subject.isSystem)
            }
            subject.jobTitle?.let {
                writer.name("jobTitle")
                TypeAdapters.STRING.write(writer, subject.jobTitle)
            }
            subject.surname?.let {
                writer.name("surname")
                TypeAdapters.STRING.write(writer, subject.surname)
            }
            when {
                // id, name, objectType, objectStatus and externalId are likewise always written,
                // so defaults such as id "id" and an empty name go out unchanged.
                subject.id != null -> {
                    writer.name("id")
                    TypeAdapters.STRING.write(writer, subject.id)
                }
                subject.id == null -> throw IOException("getId() cannot be null")
            }
            subject.siteId?.let {
                writer.name("siteId")
                TypeAdapters.STRING.write(writer, subject.siteId)
            }
            when {
                subject.name != null -> {
                    writer.name("name")
                    TypeAdapters.STRING.write(writer, subject.name)
                }
                subject.name == null -> throw IOException("getName() cannot be null")
            }
            when {
                subject.objectType != null -> {
                    writer.name("objectType")
                    objectTypeAdapter.write(writer, subject.objectType)
                }
                subject.objectType == null -> throw IOException("getObjectType() cannot be null")
            }
            when {
                subject.objectStatus != null -> {
                    writer.name("objectStatus")
                    objectStatusAdapter.write(writer, subject.objectStatus)
                }
                subject.objectStatus == null -> throw IOException("getObjectStatus() cannot be null")
            }
            when {
                subject.externalId != null -> {
                    writer.name("externalId")
                    TypeAdapters.STRING.write(writer, subject.externalId)
                }
                subject.externalId == null -> throw IOException("getExternalId() cannot be null")
            }
            writer.endObject()
        }


        /**
         * TYPE_TOKEN lets other code request this adapter through gson.getAdapter, the same way
         * init obtains the BreadcrumbTrail adapter.
         */
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<DistributionSubject> = TypeToken.get(DistributionSubject::class.java)
        }

    }
}
