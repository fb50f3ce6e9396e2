/*
 * Converts a group subject member, which holds a person's names plus the shared object fields of
 * ICCMPObject, to and from JSON through a hand-written Gson type adapter. The adapter's write
 * emits the eight properties in a fixed order and leaves out only siteId, when it is null. Its
 * read starts from a default instance and overwrites just the keys found in the JSON. Enum
 * properties go through adapters fetched once from the supplied Gson, so they follow that Gson's
 * enum mapping.
 */
package com.melrolio.android.melrolio.models.ccmp.group

import com.google.gson.Gson
import com.google.gson.TypeAdapter as GsonTypeAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType

import java.io.IOException

/**
 * Every property has a default, so the no-argument form exists; read builds on it, and any key
 * absent from the JSON keeps the value given here.
 */
data class SubjectMember @JvmOverloads constructor(

    @SerializedName("givenName")
    var givenName: String = "",

    @SerializedName("surname")
    var surname: String = "",

    @SerializedName("id")
    override var id: String = "",

    @SerializedName("siteId")
    override var siteId: String? = "",

    @SerializedName("name")
    override var name: String = "",

    @SerializedName("objectType")
    override var objectType: ObjectType = ObjectType.GROUP,

    @SerializedName("objectStatus")
    override var objectStatus: ObjectStatus = ObjectStatus.PUBLICATION,

    @SerializedName("externalId")
    override var externalId: String = ""

    ) : ICCMPObject {

    /**
     * Takes the Gson instance it serves because the two enum adapters are looked up from it when
     * the adapter is constructed.
     */
    class TypeAdapter (private val gson: Gson) : GsonTypeAdapter<SubjectMember>() {

        /**
         * Resolved once per adapter instance rather than on every call; ObjectType values are
         * written and read with whatever adapter that Gson returns for the type.
         */
        private val objectTypeAdapter: GsonTypeAdapter<ObjectType> =
            gson.getAdapter(TypeToken.get(ObjectType::class.java))

        private val objectStatusAdapter: GsonTypeAdapter<ObjectStatus> =
            gson.getAdapter(TypeToken.get(ObjectStatus::class.java))

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: SubjectMember?) {
            // A null member is written as JSON null, which read turns back into null.
            if (value == null) {
                out.nullValue()
                return
            }

            out.beginObject()

            if (value.givenName != null) {
                out.name("givenName")
                TypeAdapters.STRING.write(out, value.givenName)
            } else if (value.givenName == null) {
                throw IOException("getGivenName() cannot be null")
            }


            if (value.surname != null) {
                out.name("surname")
                TypeAdapters.STRING.write(out, value.surname)
            } else if (value.surname == null) {
                throw IOException("getSurname() cannot be null")
            }


            if (value.id != null) {
                out.name("id")
                TypeAdapters.STRING.write(out, value.id)
            } else if (value.id == null) {
                throw IOException("getId() cannot be null")
            }


            // siteId is the only nullable property, so a null value just omits the key. On
            // reading, the default empty string then fills it, so null round-trips to "".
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
        override fun read(reader: JsonReader): SubjectMember? {
            // Peeks without consuming so the token can still be handled by the branch chosen
            // below.
            val token = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
                return null
            }

            // Any other token, such as an array or string, is consumed whole and yields null
            // rather than an exception, leaving the reader positioned after it.
            if (JsonToken.BEGIN_OBJECT != token) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Defaults fill whatever is missing, e.g. {"id":"7"} gives id "7", name "", objectType
            // GROUP and objectStatus PUBLICATION.
            val ret = SubjectMember()
            while (reader.hasNext()) {
                // Unrecognised keys are skipped with skipValue so nested values are consumed
                // fully; if a key repeats, the last value wins.
                when (reader.nextName()) {
                    "givenName" -> ret.givenName = TypeAdapters.STRING.read(reader)
                    "surname" -> ret.surname = TypeAdapters.STRING.read(reader)
                    "id" -> ret.id = TypeAdapters.STRING.read(reader)
                    "siteId" -> ret.siteId = TypeAdapters.STRING.read(reader)
                    "name" -> ret.name = TypeAdapters.STRING.read(reader)
                    "objectType" -> ret.objectType = objectTypeAdapter.read(reader)
                    "objectStatus" -> ret.objectStatus = objectStatusAdapter.read(reader)
                    "externalId" -> ret.externalId = TypeAdapters.STRING.read(reader)

                    else -> reader.skipValue()
                }
            }
            // Closes the object only after every name/value pair has been consumed by the loop
            // above.
            reader.endObject()

            if (ret.givenName == null) {
                throw IOException("getGivenName() cannot be null")
            }

            if (ret.surname == null) {
                throw IOException("getSurname() cannot be null")
            }

            if (ret.id == null) {
                throw IOException("getId() cannot be null")
            }

            if (ret.name == null) {
                throw IOException("getName() cannot be null")
            }

            if (ret.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }

            if (ret.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }

            if (ret.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }

            return ret
        }

        companion object {
            /**
             * Exposed as a plain static field to Java code, giving a ready TypeToken for
             * SubjectMember.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<SubjectMember> = TypeToken.get(SubjectMember::class.java)
        }
    }
}
