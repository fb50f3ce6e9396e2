/*
 * Converts an authenticated user's record between JSON and a Kotlin object, mapping short wire
 * keys such as "tnt", "priv" and "sub" to named properties. AuthUser holds the values, and each
 * has a non-null default, so an empty object can be built before parsing starts. Its nested
 * TypeAdapter reads and writes the object field by field through a streaming JsonReader and
 * JsonWriter. Strings go through Gson's built-in string adapter, and the privilege list goes
 * through a list adapter built from the Privilege adapter that Gson supplies. Reading accepts
 * missing, unknown and null-valued keys, while writing emits every key in one fixed order.
 */
package com.melrolio.android.melrolio.models.ccmp.user

import com.google.gson.Gson
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.authentication.Privilege
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException

data class AuthUser @JvmOverloads constructor(
    @SerializedName("email")
    var email: String = "",

    @SerializedName("email_verified")
    var emailVerified: Boolean = false,

    @SerializedName("family_name")
    var familyName: String = "",

    @SerializedName("given_name")
    var givenName: String = "",

    @SerializedName("login")
    var login: String = "",

    @SerializedName("name")
    var name: String = "",

    @SerializedName("preferred_username")
    var preferredUsername: String = "",

    @SerializedName("sub")
    var sub: String = "",

    @SerializedName("tnt")
    var tenant: String = "",

    @SerializedName("tnt_key")
    var tenantKey: String = "",

    @SerializedName("tnt_name")
    var tenantName: String = "",

    @SerializedName("tnt_sub")
    var tenantSub: String = "",

    @SerializedName("guid")
    var guid: String = "",

    @SerializedName("priv")
    var privileges: List<Privilege> = emptyList(),

    @SerializedName("last_login")
    var lastLogin: Int = 0
) {
    /**
     * A hand-written Gson adapter for AuthUser: read() walks the object's keys and assigns the
     * matching properties, and write() emits them back under the same keys. The privilege adapters
     * are resolved once in the constructor and kept as fields, so every read or write reuses them.
     */
    class TypeAdapter(gson: Gson?) : com.google.gson.TypeAdapter<AuthUser>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<AuthUser> = TypeToken.get(AuthUser::class.java)
        }

        private val mGson: Gson? = gson
        /**
         * The constructor needs a non-null Gson, because the !! here throws a NullPointerException
         * at construction time if it is null, before any JSON is touched.
         */
        private val privilegeAdapter: com.google.gson.TypeAdapter<Privilege> =
            gson!!.getAdapter(TypeToken.get(Privilege::class.java))
        /**
         * Wraps the single-item adapter so that "priv" is handled as a JSON array, with each
         * element passed through privilegeAdapter and collected into a list made by
         * ListInstantiator.
         */
        private val privilegesAdapter: com.google.gson.TypeAdapter<List<Privilege>> = ListTypeAdapter(
            privilegeAdapter, ListInstantiator()
        )

        @Throws(IOException::class)
        override fun read(reader: JsonReader): AuthUser? {
            // A JSON null for the whole user becomes a null result, and nextNull() consumes it so
            // the caller's reader moves past the value.
            if (JsonToken.NULL == reader.peek()) {
                reader.nextNull()
                return null
            }

            // Any other non-object value, such as an array or a string, is skipped rather than
            // parsed. A malformed user therefore yields null instead of an exception, and the
            // surrounding document can still be read.
            if (JsonToken.BEGIN_OBJECT != reader.peek()) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Starts from the all-default object, so a key absent from the JSON leaves "", false,
            // 0 or an empty list. For example, {"email":"a@b"} gives a user with email "a@b", name
            // "" and no privileges.
            val authUser = AuthUser()

            // Keys are matched in whatever order they arrive, and a repeated key is simply
            // assigned again, so its last occurrence wins.
            while (reader.hasNext()) {
                // The two primitive fields pass their current value in alongside the reader. The
                // string and list fields fall back to their current value through ?: when the
                // adapter returns null. Keys not listed, for example "iat", are consumed with
                // skipValue() so that the loop stays aligned on the next name.
                when (reader.nextName()) {
                    "last_login" -> authUser.lastLogin = PrimitiveIntTypeAdapter.read(reader, authUser.lastLogin)
                    "preferred_username" -> authUser.preferredUsername = TypeAdapters.STRING.read(reader) ?: authUser.preferredUsername
                    "tnt_name" -> authUser.tenantName = TypeAdapters.STRING.read(reader) ?: authUser.tenantName
                    "given_name" -> authUser.givenName = TypeAdapters.STRING.read(reader) ?: authUser.givenName
                    "tnt_key" -> authUser.tenantKey = TypeAdapters.STRING.read(reader) ?: authUser.tenantKey
                    "tnt_sub" -> authUser.tenantSub = TypeAdapters.STRING.read(reader) ?: authUser.tenantSub
                    "family_name" -> authUser.familyName = TypeAdapters.STRING.read(reader) ?: authUser.familyName
                    "sub" -> authUser.sub = TypeAdapters.STRING.read(reader) ?: authUser.sub
                    "tnt" -> authUser.tenant = TypeAdapters.STRING.read(reader) ?: authUser.tenant
                    "guid" -> authUser.guid = TypeAdapters.STRING.read(reader) ?: authUser.guid
                    "name" -> authUser.name = TypeAdapters.STRING.read(reader) ?: authUser.name
                    "priv" -> authUser.privileges = privilegesAdapter.read(reader) ?: authUser.privileges
                    "email" -> authUser.email = TypeAdapters.STRING.read(reader) ?: authUser.email
                    "login" -> authUser.login = TypeAdapters.STRING.read(reader) ?: authUser.login
                    "email_verified" -> authUser.emailVerified = PrimitiveBooleanTypeAdapter.read(reader, authUser.emailVerified)
                    else -> reader.skipValue()
                }
            }

            // endObject() must follow the loop so that the reader is left after the closing brace
            // for whatever contains this user.
            reader.endObject()
            // A JSON null keeps the field's default, so these checks stay as a last guard: each
            // field is checked in turn, and the first null one aborts the read with an IOException.
            if (authUser.email == null) {
                throw IOException("getEmail() cannot be null")
            }
            if (authUser.familyName == null) {
                throw IOException("getFamilyName() cannot be null")
            }
            if (authUser.givenName == null) {
                throw IOException("getGivenName() cannot be null")
            }
            if (authUser.login == null) {
                throw IOException("getLogin() cannot be null")
            }
            if (authUser.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (authUser.preferredUsername == null) {
                throw IOException("getPreferredUsername() cannot be null")
            }
            if (authUser.sub == null) {
                throw IOException("getSub() cannot be null")
            }
            if (authUser.tenant == null) {
                throw IOException("getTenant() cannot be null")
            }
            if (authUser.tenantKey == null) {
                throw IOException("getTenantKey() cannot be null")
            }
            if (authUser.tenantName == null) {
                throw IOException("getTenantName() cannot be null")
            }
            if (authUser.tenantSub == null) {
                throw IOException("getTenantSub() cannot be null")
            }
            if (authUser.guid == null) {
                throw IOException("getGuid() cannot be null")
            }
            if (authUser.privileges == null) {
                throw IOException("getPrivileges() cannot be null")
            }
            return authUser
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: AuthUser?) {
            // A null user is written as a JSON null, matching the null that read() returns for a
            // null token.
            if (value == null) {
                writer.nullValue()
                return
            }

            // Keys are written in the constructor's declaration order, with email first and
            // last_login last. If a reference field is null, the IOException is thrown after the
            // earlier keys have already been written, which leaves the writer inside an unfinished
            // object.
            writer.beginObject()
            if (value.email != null) {
                writer.name("email")
                TypeAdapters.STRING.write(writer, value.email)
            } else if (value.email == null) {
                throw IOException("getEmail() cannot be null")
            }

            // The boolean has no null branch and is written every time, as true or false.
            writer.name("email_verified")
            writer.value(value.emailVerified)
            if (value.familyName != null) {
                writer.name("family_name")
                TypeAdapters.STRING.write(writer, value.familyName)
            } else if (value.familyName == null) {
                throw IOException("getFamilyName() cannot be null")
            }

            if (value.givenName != null) {
                writer.name("given_name")
                TypeAdapters.STRING.write(writer, value.givenName)
            } else if (value.givenName == null) {
                throw IOException("getGivenName() cannot be null")
            }

            if (value.login != null) {
                writer.name("login")
                TypeAdapters.STRING.write(writer, value.login)
            } else if (value.login == null) {
                throw IOException("getLogin() cannot be null")
            }

            if (value.name != null) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, value.name)
            } else if (value.name == null) {
                throw IOException("getName() cannot be null")
            }

            if (value.preferredUsername != null) {
                writer.name("preferred_username")
                TypeAdapters.STRING.write(writer, value.preferredUsername)
            } else if (value.preferredUsername == null) {
                throw IOException("getPreferredUsername() cannot be null")
            }

            if (value.sub != null) {
                writer.name("sub")
                TypeAdapters.STRING.write(writer, value.sub)
            } else if (value.sub == null) {
                throw IOException("getSub() cannot be null")
            }

            if (value.tenant != null) {
                writer.name("tnt")
                TypeAdapters.STRING.write(writer, value.tenant)
            } else if (value.tenant == null) {
                throw IOException("getTenant() cannot be null")
            }

            if (value.tenantKey != null) {
                writer.name("tnt_key")
                TypeAdapters.STRING.write(writer, value.tenantKey)
            } else if (value.tenantKey == null) {
                throw IOException("getTenantKey() cannot be null")
            }

            if (value.tenantName != null) {
                writer.name("tnt_name")
                TypeAdapters.STRING.write(writer, value.tenantName)
            } else if (value.tenantName == null) {
                throw IOException("getTenantName() cannot be null")
            }

            if (value.tenantSub != null) {
                writer.name("tnt_sub")
                TypeAdapters.STRING.write(writer, value.tenantSub)
            } else if (value.tenantSub == null) {
                throw IOException("getTenantSub() cannot be null")
            }

            if (value.guid != null) {
                writer.name("guid")
                TypeAdapters.STRING.write(writer, value.guid)
            } else if (value.guid == null) {
                throw IOException("getGuid() cannot be null")
            }

            // An empty privilege list is still written, as an empty JSON array, so read() gets []
            // back rather than a missing key.
            if (value.privileges != null) {
                writer.name("priv")
                privilegesAdapter.write(writer, value.privileges)
            } else if (value.privileges == null) {
                throw IOException("getPrivileges() cannot be null")
            }

            // lastLogin is written as a plain number every time, so a user with the default value
            // round-trips as 0.
            writer.name("last_login")
            writer.value(value.lastLogin)
            writer.endObject()
        }
    }
}
