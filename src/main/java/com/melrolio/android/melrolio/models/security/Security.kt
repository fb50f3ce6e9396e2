/*
 * Represents one security entry: a distribution subject granted a permission, plus an optional
 * cascading permission and an optional object it was synced from. The nested TypeAdapter converts
 * it to and from JSON with Gson, using the same four keys as the @SerializedName annotations.
 * Writing hands each field to a delegate adapter and leaves out null optional fields. Reading
 * fills a default-constructed Security from the keys it recognises and skips any others. A JSON
 * null, or any value that is not an object, reads as null.
 */
package com.melrolio.android.melrolio.models.security

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.distribution.DistributionSubject
import java.io.IOException

data class Security @JvmOverloads constructor(
    @SerializedName("subject")
    var subject: DistributionSubject = DistributionSubject(),
    @SerializedName("permission")
    var permission: UserPermissions = UserPermissions.NONE,
    @SerializedName("cascadingPermission")
    var cascadingPermission: UserPermissions? = null,
    @SerializedName("syncedFromObject")
    var syncedFromObject: CCMPObject? = null) {

    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<Security>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Security> = TypeToken.get(Security::class.java)
        }
        /**
         * Delegate adapters are looked up once, when this adapter is built, and reused on every
         * call. The permission adapter is used for both permission and cascadingPermission.
         */
        private val subjectAdapter = gson.getAdapter(DistributionSubject.TypeAdapter.TYPE_TOKEN)
        private val permissionAdapter = gson.getAdapter(TypeToken.get(UserPermissions::class.java))
        private val syncedFromObjectAdapter = gson.getAdapter(TypeToken.get(CCMPObject::class.java))
        //region Type Specific Methods
        override fun write(`out`: JsonWriter, value: Security?) {
            // A null Security is written as JSON null rather than an empty object, which matches
            // read turning a JSON null back into null.
            if (value == null) {
                `out`.nullValue()
                return
            }

            `out`.beginObject()
            if (value.subject != null) {
                `out`.name("subject")
                subjectAdapter.write(`out`, value.subject)
            } else if (value.subject == null) {
                throw IOException("getSubject() cannot be null")
            }
            if (value.permission != null) {
                `out`.name("permission")
                permissionAdapter.write(`out`, value.permission)
            } else if (value.permission == null) {
                throw IOException("getPermission() cannot be null")
            }
            // Null optional fields are left out of the object instead of being written as JSON
            // null, so read leaves them at their null defaults.
            if (value.cascadingPermission != null) {
                `out`.name("cascadingPermission")
                permissionAdapter.write(`out`, value.cascadingPermission)
            }
            if (value.syncedFromObject != null) {
                `out`.name("syncedFromObject")
                syncedFromObjectAdapter.write(`out`, value.syncedFromObject)
            }

            `out`.endObject()
        }

        override fun read(`in`: JsonReader): Security? {
            var token = `in`.peek()
            if (JsonToken.NULL == token) {
                `in`.nextNull()
                return null
            }

            // Any other token, such as an array or a string, is consumed with skipValue so the
            // reader moves past it, and the entry reads as null instead of throwing.
            if (JsonToken.BEGIN_OBJECT != token) {
                `in`.skipValue()
                return null
            }

            `in`.beginObject()
            // Fields start at the constructor defaults, so {} reads as a Security with an empty
            // DistributionSubject and UserPermissions.NONE.
            val obj: Security = Security()
            while (`in`.hasNext()) {
                val name = `in`.nextName()
                when (name) {
                    "subject" -> {
                        obj.subject = subjectAdapter.read(`in`)
                    }
                    "permission" -> {
                        obj.permission = permissionAdapter.read(`in`)
                    }
                    "cascadingPermission" -> {
                        obj.cascadingPermission = permissionAdapter.read(`in`)
                    }
                    "syncedFromObject" -> {
                        obj.syncedFromObject = syncedFromObjectAdapter.read(`in`)
                    }
                    else -> {
                        // Unrecognised keys are consumed and ignored, which keeps the reader
                        // positioned at the next name.
                        `in`.skipValue()
                    }
                }
            }
            `in`.endObject()

            if (obj.subject == null) {
                throw IOException("getSubject() cannot be null")
            }
            if (obj.permission == null) {
               throw IOException("getPermission() cannot be null")
            }

            return obj
        }
        //endregion
    }
}
