/*
 * Holds a user record whose JSON keys are given by @SerializedName, and pairs it with a
 * hand-written Gson streaming adapter. The nested TypeAdapter looks up its child adapters from the
 * Gson instance once, when it is built, and reuses them for every read and write. Reading starts
 * from a default User and overwrites only the keys present, so absent keys keep their constructor
 * defaults. Writing leaves out null optional fields and requires the five identity fields (id,
 * name, objectType, objectStatus, externalId), throwing IOException if any of them is null.
 */
package com.melrolio.android.melrolio.models.ccmp.user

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
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException
import java.util.Date

data class User @JvmOverloads constructor(
    @field:SerializedName("givenName") var givenName: String? = "",
    @field:SerializedName("middleName") var middleName: String?   = "",
    @field:SerializedName("adminStatus") var adminStatus: AdminStatus?   = null,
    @field:SerializedName("notes") var notes: String?   = null,
    @field:SerializedName("passwordExpirationDays") var passwordExpirationDays: Int?   = null,
    @field:SerializedName("sendWelcomeEmail") var sendWelcomeEmail: Boolean?   = null,
    @field:SerializedName("allowInboxSignAll") var allowInboxSignAll: Boolean?   = null,
    @field:SerializedName("parents") var parents: List<Parent>?   = emptyList(),
    @field:SerializedName("endDate")
    @field:JsonAdapter(EpochDateTypeAdapter::class)
    var endDate: Date? = null,
    @field:SerializedName("customFields") var customFields: List<CustomField>?   = emptyList(),
    @field:SerializedName("city") var city: String?   = "",
    @field:SerializedName("useExistingPassword") var useExistingPassword: Boolean?   = false,
    @field:SerializedName("zipCode") var zipCode: String?   = "",
    @field:SerializedName("startDate")
    @field:JsonAdapter(EpochDateTypeAdapter::class)
    var startDate: Date? = null,
    @field:SerializedName("state") var state: String?   = "",
    @field:SerializedName("phoneExtension") var phoneExtension: String?   = "",
    @field:SerializedName("address") var address: String?   = "",
    @field:SerializedName("location") var location: String?   = "",
    @field:SerializedName("emailIsValid") var emailIsValid: Boolean?   = false,
    @field:SerializedName("passwordExpirationDate")
    @field:JsonAdapter(EpochDateTypeAdapter::class)
    var passwordExpirationDate: Date? = null,
    var preferredLanguage: PreferredLanguage? = PreferredLanguage.ENGLISH,
    @field:SerializedName("jobTitle") var jobTitle: String?   = "",
    @field:SerializedName("surname") var surname: String?   = "",
    @field:SerializedName("password") var password: String?   = "",
    @field:SerializedName("isExternallySynced") var isExternallySynced: Boolean?   = false,
    @field:SerializedName("enableHubAccess") var enableHubAccess: Boolean?   = false,
    @field:SerializedName("callingContext") var callingContext: UserCallingContext?   = UserCallingContext(),
    @field:SerializedName("email") var email: String?   = "",
    @field:SerializedName("id") override var id: String = "",
    @field:SerializedName("siteId") override var siteId: String? = null,
    @field:SerializedName("name") override var name: String = "",
    @field:SerializedName("objectType") override var objectType: ObjectType = ObjectType.USER,
    @field:SerializedName("objectStatus") override var objectStatus: ObjectStatus = ObjectStatus.PUBLICATION,
    @field:SerializedName("externalId") override var externalId: String = ""
) : ICCMPObject {
    // Build this with the Gson that has the Parent, CustomField, UserCallingContext and enum
    // adapters registered, because every child adapter is resolved in the property initializers
    // below, not on each call.
    class TypeAdapter(private val gson: Gson): com.google.gson.TypeAdapter<User>() {
        /**
         * Each date field gets its own EpochDateTypeAdapter, wrapped by nullSafe so that a JSON
         * null reads as a null Date and a null Date writes as JSON null.
         */
        private val endDateAdapter     = EpochDateTypeAdapter().nullSafe()
        private val startDateAdapter   = EpochDateTypeAdapter().nullSafe()
        private val passwordExpirationDateAdapter   = EpochDateTypeAdapter().nullSafe()
        /**
         * getAdapter goes through the Gson instance's factories, so any custom adapter registered
         * for AdminStatus is used here. The same holds for the other enum adapters below.
         */
        private val adminStatusAdapter: com.google.gson.TypeAdapter<AdminStatus> = gson.getAdapter(TypeToken.get(AdminStatus::class.java))
        private val parentAdapter: com.google.gson.TypeAdapter<Parent> = gson.getAdapter(Parent.TypeAdapter.TYPE_TOKEN)
        /**
         * Lifts the single-Parent adapter to a JSON array of Parent, with ListInstantiator
         * supplying the List that is filled. The customFields pair below is built the same way.
         */
        private val parentsAdapter: com.google.gson.TypeAdapter<List<Parent>> = KnownTypeAdapters.ListTypeAdapter(parentAdapter, KnownTypeAdapters.ListInstantiator())
        private val customFieldAdapter: com.google.gson.TypeAdapter<CustomField> = gson.getAdapter(CustomField.TypeAdapter.TYPE_TOKEN)
        private val customFieldsAdapter: com.google.gson.TypeAdapter<List<CustomField>> = KnownTypeAdapters.ListTypeAdapter(customFieldAdapter, KnownTypeAdapters.ListInstantiator())
        private val preferredLanguageAdapter: com.google.gson.TypeAdapter<PreferredLanguage> = gson.getAdapter(TypeToken.get(PreferredLanguage::class.java))
        private val callingContextAdapter: com.google.gson.TypeAdapter<UserCallingContext> = gson.getAdapter(UserCallingContext.TypeAdapter.TYPE_TOKEN)
        private val objectTypeAdapter: com.google.gson.TypeAdapter<ObjectType> = gson.getAdapter(TypeToken.get(ObjectType::class.java))
        private val objectStatusAdapter: com.google.gson.TypeAdapter<ObjectStatus> = gson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        @Throws(IOException::class)
        override fun read(reader: JsonReader): User? {
            when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    return null
                }
                JsonToken.BEGIN_OBJECT -> Unit
                else -> {
                    reader.skipValue()
                    return null
                }
            }
            // beginObject comes only after the peek has confirmed BEGIN_OBJECT, so it cannot fail
            // on the token type here.
            reader.beginObject()
            // Relies on the all-default constructor, which is why every User parameter must keep a
            // default value.
            val instance = User()
            while (reader.hasNext()) {
                // Matching is by key name, so key order in the JSON does not matter. An unknown
                // key is skipped by the else branch. A repeated key overwrites the earlier value,
                // so the last one wins. For an optional String, a JSON null replaces the ""
                // default with null, as in "surname": null. The five required fields throw
                // IOException through the elvis operator as soon as their value reads as null.
                when (reader.nextName()) {
                    "emailIsValid" -> instance.emailIsValid = TypeAdapters.BOOLEAN.read(reader)
                    "startDate" -> instance.startDate = startDateAdapter.read(reader)
                    "surname" -> instance.surname = TypeAdapters.STRING.read(reader)
                    "passwordExpirationDate" -> instance.passwordExpirationDate = passwordExpirationDateAdapter.read(reader)
                    "passwordExpirationDays" -> instance.passwordExpirationDays = KnownTypeAdapters.INTEGER.read(reader)
                    "externalId" -> instance.externalId = TypeAdapters.STRING.read(reader) ?: throw IOException("getExternalId() cannot be null")
                    "jobTitle" -> instance.jobTitle = TypeAdapters.STRING.read(reader)
                    "endDate" -> instance.endDate = endDateAdapter.read(reader)
                    "objectStatus" -> instance.objectStatus = objectStatusAdapter.read(reader) ?: throw IOException("getObjectStatus() cannot be null")
                    "phoneExtension" -> instance.phoneExtension = TypeAdapters.STRING.read(reader)
                    "address" -> instance.address = TypeAdapters.STRING.read(reader)
                    "siteId" -> instance.siteId = TypeAdapters.STRING.read(reader)
                    "middleName" -> instance.middleName = TypeAdapters.STRING.read(reader)
                    "parents" -> instance.parents = parentsAdapter.read(reader)
                    "adminStatus" -> instance.adminStatus = adminStatusAdapter.read(reader)
                    "enableHubAccess" -> instance.enableHubAccess = TypeAdapters.BOOLEAN.read(reader)
                    "zipCode" -> instance.zipCode = TypeAdapters.STRING.read(reader)
                    "preferredLanguage" -> instance.preferredLanguage = preferredLanguageAdapter.read(reader)
                    "allowInboxSignAll" -> instance.allowInboxSignAll = TypeAdapters.BOOLEAN.read(reader)
                    "id" -> instance.id = TypeAdapters.STRING.read(reader) ?: throw IOException("getId() cannot be null")
                    "city" -> instance.city = TypeAdapters.STRING.read(reader)
                    "name" -> instance.name = TypeAdapters.STRING.read(reader) ?: throw IOException("getName() cannot be null")
                    "customFields" -> instance.customFields = customFieldsAdapter.read(reader)
                    "sendWelcomeEmail" -> instance.sendWelcomeEmail = TypeAdapters.BOOLEAN.read(reader)
                    "email" -> instance.email = TypeAdapters.STRING.read(reader)
                    "notes" -> instance.notes = TypeAdapters.STRING.read(reader)
                    "state" -> instance.state = TypeAdapters.STRING.read(reader)
                    "callingContext" -> instance.callingContext = callingContextAdapter.read(reader)
                    "isExternallySynced" -> instance.isExternallySynced = TypeAdapters.BOOLEAN.read(reader)
                    "objectType" -> instance.objectType = objectTypeAdapter.read(reader) ?: throw IOException("getObjectType() cannot be null")
                    "password" -> instance.password = TypeAdapters.STRING.read(reader)
                    "useExistingPassword" -> instance.useExistingPassword = TypeAdapters.BOOLEAN.read(reader)
                    "givenName" -> instance.givenName = TypeAdapters.STRING.read(reader)
                    "location" -> instance.location = TypeAdapters.STRING.read(reader)
                    else -> reader.skipValue()
                }
            }
            // Consumes the closing brace, so the reader is positioned after this object for
            // whatever the caller parses next.
            reader.endObject()
            // These checks run once the object is fully read and re-verify the five required
            // fields. The suppression is there because the fields are declared non-null in Kotlin,
            // so the comparison is flagged.
            @Suppress("SENSELESS_COMPARISON")
            if (instance.id == null) {
                throw IOException("getId() cannot be null")
            }
            @Suppress("SENSELESS_COMPARISON")
            if (instance.name == null) {
                throw IOException("getName() cannot be null")
            }
            @Suppress("SENSELESS_COMPARISON")
            if (instance.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            @Suppress("SENSELESS_COMPARISON")
            if (instance.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            @Suppress("SENSELESS_COMPARISON")
            if (instance.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }
            // Any field not named in the JSON still holds its constructor default on the returned
            // instance.
            return instance
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: User?) {
            // A null User becomes a JSON null, which read turns back into null.
            if (null == value) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            // Optional fields use ?.let, so a null value drops the key entirely instead of writing
            // null. After a round trip the field comes back as its constructor default. For
            // example, givenName = null writes no "givenName", and reading back gives "".
            value.givenName?.let {
                writer.name("givenName")
                TypeAdapters.STRING.write(writer, value.givenName)
            }
            value.middleName?.let {
                writer.name("middleName")
                TypeAdapters.STRING.write(writer, value.middleName)
            }
            value.adminStatus?.let {
                writer.name("adminStatus")
                adminStatusAdapter.write(writer, value.adminStatus)
            }
            value.notes?.let {
                writer.name("notes")
                TypeAdapters.STRING.write(writer, value.notes)
            }
            // passwordExpirationDays is written through the same INTEGER adapter that read uses,
            // keeping the number format symmetric.
            value.passwordExpirationDays?.let {
                writer.name("passwordExpirationDays")
                KnownTypeAdapters.INTEGER.write(writer, value.passwordExpirationDays)
            }
            value.sendWelcomeEmail?.let {
                writer.name("sendWelcomeEmail")
                TypeAdapters.BOOLEAN.write(writer, value.sendWelcomeEmail)
            }
            value.allowInboxSignAll?.let {
                writer.name("allowInboxSignAll")
                TypeAdapters.BOOLEAN.write(writer, value.allowInboxSignAll)
            }
            // parents and customFields go through the list adapters built in the constructor. A
            // null list omits the key, while an empty list is passed to the adapter.
            value.parents?.let {
                writer.name("parents")
                parentsAdapter.write(writer, value.parents)
            }
            // Dates are written by the same nullSafe epoch adapter that reads them, so the JSON
            // representation matches on both sides.
            value.endDate?.let {
                writer.name("endDate")
                endDateAdapter.write(writer, value.endDate)
            }
            value.customFields?.let {
                writer.name("customFields")
                customFieldsAdapter.write(writer, value.customFields)
            }
            value.city?.let {
                writer.name("city")
                TypeAdapters.STRING.write(writer, value.city)
            }
            value.useExistingPassword?.let {
                writer.name("useExistingPassword")
                TypeAdapters.BOOLEAN.write(writer, value.useExistingPassword)
            }
            value.zipCode?.let {
                writer.name("zipCode")
                TypeAdapters.STRING.write(writer, value.zipCode)
            }
            value.startDate?.let {
                writer.name("startDate")
                startDateAdapter.write(writer, value.startDate)
            }
            value.state?.let {
                writer.name("state")
                TypeAdapters.STRING.write(writer, value.state)
            }
            value.phoneExtension?.let {
                writer.name("phoneExtension")
                TypeAdapters.STRING.write(writer, value.phoneExtension)
            }
            value.address?.let {
                writer.name("address")
                TypeAdapters.STRING.write(writer, value.address)
            }
            value.location?.let {
                writer.name("location")
                TypeAdapters.STRING.write(writer, value.location)
            }
            value.emailIsValid?.let {
                writer.name("emailIsValid")
                TypeAdapters.BOOLEAN.write(writer, value.emailIsValid)
            }
            value.passwordExpirationDate?.let {
                writer.name("passwordExpirationDate")
                passwordExpirationDateAdapter.write(writer, value.passwordExpirationDate)
            }
            // Written under "preferredLanguage", the same key read matches. The adapter pair stays
            // consistent even though this constructor parameter carries no @SerializedName.
            value.preferredLanguage?.let {
                writer.name("preferredLanguage")
                preferredLanguageAdapter.write(writer, value.preferredLanguage)
            }
            value.jobTitle?.let {
                writer.name("jobTitle")
                TypeAdapters.STRING.write(writer, value.jobTitle)
            }
            value.surname?.let {
                writer.name("surname")
                TypeAdapters.STRING.write(writer, value.surname)
            }
            value.password?.let {
                writer.name("password")
                TypeAdapters.STRING.write(writer, value.password)
            }
            value.isExternallySynced?.let {
                writer.name("isExternallySynced")
                TypeAdapters.BOOLEAN.write(writer, value.isExternallySynced)
            }
            value.enableHubAccess?.let {
                writer.name("enableHubAccess")
                TypeAdapters.BOOLEAN.write(writer, value.enableHubAccess)
            }
            // A non-null callingContext is delegated to UserCallingContext's adapter. The default
            // User carries a fresh UserCallingContext, so it is written unless it was set to null.
            value.callingContext?.let {
                writer.name("callingContext")
                callingContextAdapter.write(writer, value.callingContext)
            }
            value.email?.let {
                writer.name("email")
                TypeAdapters.STRING.write(writer, value.email)
            }
            // Required fields are always written when non-null. Only null is rejected, so a
            // default User() still writes "id": "" and the same applies to name and externalId.
            if (null != value.id) {
                writer.name("id")
                TypeAdapters.STRING.write(writer, value.id)
            } else if (null == value.id) {
                throw IOException("getId() cannot be null")
            }
            // siteId defaults to null, so it is omitted unless set, and read then leaves it null.
            value.siteId?.let {
                writer.name("siteId")
                TypeAdapters.STRING.write(writer, value.siteId)
            }
            if (null != value.name) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, value.name)
            } else if (null == value.name) {
                throw IOException("getName() cannot be null")
            }
            // objectType and objectStatus use the enum adapters obtained from Gson, the same ones
            // read uses, so the written form is what read expects.
            if (null != value.objectType) {
                writer.name("objectType")
                objectTypeAdapter.write(writer, value.objectType)
            } else if (null == value.objectType) {
                throw IOException("getObjectType() cannot be null")
            }
            if (null != value.objectStatus) {
                writer.name("objectStatus")
                objectStatusAdapter.write(writer, value.objectStatus)
            } else if (null == value.objectStatus) {
                throw IOException("getObjectStatus() cannot be null")
            }
            // externalId is the last key written and is rejected on null, mirroring the check in
            // read.
            if (null != value.externalId) {
                writer.name("externalId")
                TypeAdapters.STRING.write(writer, value.externalId)
            } else if (null == value.externalId) {
                throw IOException("getExternalId() cannot be null")
            }
            // Closes the object opened at the start of write, after every optional key and all
            // five required keys.
            writer.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<User> = TypeToken.get(User::class.java)
        }
    }
}
