/*
 * Maps the claims of a decoded token body to and from JSON with Gson. The data class holds one
 * mutable property per claim, each with a default. The nested TypeAdapter streams JSON straight
 * into those properties instead of using reflection. Reading starts from a default instance and
 * overwrites only the keys it finds, matching either the primary or the alternate name of a
 * namespaced claim. Writing emits only the primary names, skips null strings and always emits
 * email_verified. The list adapters are built once per adapter from the Gson passed in, so that
 * Gson must be able to supply an adapter for Privilege.
 */
package com.melrolio.android.melrolio.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.authentication.Privilege
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import java.io.IOException

data class JwtPayload @JvmOverloads constructor (
    @field:SerializedName(value = "https://accounts.auth0.melrolio.net/guid", alternate = ["https://accounts.melrolio.com/guid"])
    var guid: String? = "",
    @field:SerializedName(value = "https://accounts.auth0.melrolio.net/priv", alternate = ["https://accounts.melrolio.com/priv"])
    var privileges: List<Privilege> = listOf(),
    @field:SerializedName(value = "https://accounts.auth0.melrolio.net/email", alternate = ["https://accounts.melrolio.com/email"])
    var email: String? = "",
    @field:SerializedName(value = "https://accounts.auth0.melrolio.net/tnt_key", alternate = ["https://accounts.melrolio.com/tnt_key"])
    var tntKey: String? = "",
    @field:SerializedName(value = "https://accounts.auth0.melrolio.net/tnt_sub", alternate = ["https://accounts.melrolio.com/tnt_sub"])
    var tntSub: String? = "",
    @field:SerializedName(value = "https://accounts.auth0.melrolio.net/tnt_name", alternate = ["https://accounts.melrolio.com/tnt_name"])
    var tntName: String? = "",
    @field:SerializedName(value = "https://accounts.auth0.melrolio.net/login", alternate = ["https://accounts.melrolio.com/login"])
    var login: String? = "",
    @field:SerializedName(value = "https://accounts.auth0.melrolio.net/name", alternate = ["https://accounts.melrolio.com/name"])
    var name: String? = "",
    @field:SerializedName(value = "https://accounts.auth0.melrolio.net/client_id", alternate = ["https://accounts.melrolio.com/client_id"])
    var clientId: String? = "",
    @field:SerializedName(value = "https://accounts.auth0.melrolio.net/amr", alternate = ["https://accounts.melrolio.com/amr"])
    var amr: List<String> = listOf(),
    @field:SerializedName("given_name")
    var givenName: String? = "",
    @field:SerializedName("family_name")
    var familyName: String? = "",
    @field:SerializedName("nickname")
    var nickname: String? = "",
    @field:SerializedName("name")
    var username: String? = "",
    @field:SerializedName("picture")
    var picture: String? = "",
    @field:SerializedName("updated_at")
    var updatedAt: String? = "",
    @field:SerializedName("email_verified")
    var emailVerified: Boolean = false,
    @field:SerializedName("iss")
    var iss: String? = "",
    @field:SerializedName("sub")
    var sub: String? = "",
    @field:SerializedName("aud")
    var aud: String? = "",
    @field:SerializedName("iat")
    var iat: String? = "",
    @field:SerializedName("exp")
    var exp: String? = ""
) {

    /**
     * For Gson
     */
    class TypeAdapter (private val mGson: Gson) : com.google.gson.TypeAdapter<JwtPayload>() {
        /**
         * Obtained from Gson, so it is whatever adapter that Gson has registered or can build for
         * Privilege; the list adapter below hands each element to it.
         */
        private val privilegeAdapter: com.google.gson.TypeAdapter<Privilege> = mGson.getAdapter(TypeToken.get(Privilege::class.java))
        /**
         * Reads a JSON array of privileges into a list made by ListInstantiator, passing each
         * element through privilegeAdapter.
         */
        private val listPrivilegeAdapter: com.google.gson.TypeAdapter<List<@JvmSuppressWildcards Privilege>> =
            ListTypeAdapter(privilegeAdapter, ListInstantiator())

        /**
         * The same wrapping for the amr claim, with Gson's built-in string adapter handling each
         * element.
         */
        private val listStringAdapter: com.google.gson.TypeAdapter<List<@JvmSuppressWildcards String>> =
            ListTypeAdapter(TypeAdapters.STRING, ListInstantiator())

        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): JwtPayload? {
            // A JSON null yields a null payload; nextNull consumes the token so that the enclosing
            // reader is positioned on whatever follows.
            if (JsonToken.NULL == jsonReader.peek()) {
                jsonReader.nextNull ()
                return null
            }
            // Any other non-object value, such as a string or an array, is skipped whole and also
            // yields null rather than an error.
            if (JsonToken.BEGIN_OBJECT != jsonReader.peek()) {
                jsonReader.skipValue()
                return null
            }

            jsonReader.beginObject()
            // Starting from defaults means a key absent from the input keeps its default. For
            // example, a missing family_name leaves familyName as "", while an explicit
            // "family_name": null sets it to null.
            val __returned = JwtPayload()
            // Each pass must consume exactly one name and its value, through a read or skipValue;
            // otherwise the next nextName call finds the wrong token.
            while (jsonReader.hasNext()) {
                // A primary key and its alternate land in the same property, so if an object
                // carries both, the later one wins. The bare "name" key goes to username, while
                // the namespaced name claim goes to name. Gson's string adapter accepts numbers as
                // text, so "exp": 1700000000 is stored as "1700000000". For email_verified, the
                // current value, false, is passed in alongside the reader. Unknown keys are
                // skipped along with their values.
                when (jsonReader.nextName()) {
                    "https://accounts.auth0.melrolio.net/guid", "https://accounts.melrolio.com/guid" -> __returned.guid = TypeAdapters.STRING.read(jsonReader)
                    "https://accounts.auth0.melrolio.net/priv", "https://accounts.melrolio.com/priv" -> __returned.privileges = listPrivilegeAdapter.read(jsonReader)
                    "https://accounts.auth0.melrolio.net/email", "https://accounts.melrolio.com/email" -> __returned.email = TypeAdapters.STRING.read(jsonReader)
                    "https://accounts.auth0.melrolio.net/tnt_key", "https://accounts.melrolio.com/tnt_key" -> __returned.tntKey = TypeAdapters.STRING.read(jsonReader)
                    "https://accounts.auth0.melrolio.net/tnt_sub", "https://accounts.melrolio.com/tnt_sub" -> __returned.tntSub = TypeAdapters.STRING.read(jsonReader)
                    "https://accounts.auth0.melrolio.net/tnt_name", "https://accounts.melrolio.com/tnt_name" -> __returned.tntName = TypeAdapters.STRING.read(jsonReader)
                    "https://accounts.auth0.melrolio.net/login", "https://accounts.melrolio.com/login" -> __returned.login = TypeAdapters.STRING.read(jsonReader)
                    "https://accounts.auth0.melrolio.net/name", "https://accounts.melrolio.com/name" -> __returned.name = TypeAdapters.STRING.read(jsonReader)
                    "https://accounts.auth0.melrolio.net/client_id", "https://accounts.melrolio.com/client_id" -> __returned.clientId = TypeAdapters.STRING.read(jsonReader)
                    "https://accounts.auth0.melrolio.net/amr", "https://accounts.melrolio.com/amr" -> __returned.amr = listStringAdapter.read(jsonReader)
                    "given_name" -> __returned.givenName = TypeAdapters.STRING.read(jsonReader)
                    "family_name" -> __returned.familyName = TypeAdapters.STRING.read(jsonReader)
                    "nickname" -> __returned.nickname = TypeAdapters.STRING.read(jsonReader)
                    "name" -> __returned.username = TypeAdapters.STRING.read(jsonReader)
                    "picture" -> __returned.picture = TypeAdapters.STRING.read(jsonReader)
                    "updated_at" -> __returned.updatedAt = TypeAdapters.STRING.read(jsonReader)
                    "email_verified" -> __returned.emailVerified = PrimitiveBooleanTypeAdapter.read(jsonReader, __returned.emailVerified)
                    "iss" -> __returned.iss = TypeAdapters.STRING.read(jsonReader)
                    "sub" -> __returned.sub = TypeAdapters.STRING.read(jsonReader)
                    "aud" -> __returned.aud = TypeAdapters.STRING.read(jsonReader)
                    "iat" -> __returned.iat = TypeAdapters.STRING.read(jsonReader)
                    "exp" -> __returned.exp = TypeAdapters.STRING.read(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            // endObject must follow the loop so the reader is left past the closing brace for
            // whatever reads next.
            jsonReader.endObject()

            __returned.privileges ?: throw IOException("getPrivileges() cannot be null")
            __returned.amr ?: throw IOException("getAmr() cannot be null")
            return __returned
        }

        /**
         * Produces a single object with keys in the order written below. Only the primary
         * namespaced names are used, so a payload read from alternate keys is written back under
         * the primary ones.
         */
        @Throws(IOException::class)
        override fun write(jsonWriter: JsonWriter, model: JwtPayload?) {
            if (model == null) {
                jsonWriter.nullValue()
                return
            }

            jsonWriter.beginObject()
            // Null strings are left out rather than written as null. Round-tripping therefore
            // turns a null property into an absent key, which read then restores as "".
            if (model.guid != null) {
                jsonWriter.name("https://accounts.auth0.melrolio.net/guid")
                TypeAdapters.STRING.write(jsonWriter, model.guid)
            }

            // The privilege list is written even when empty, as [].
            if (model.privileges != null) {
                jsonWriter.name("https://accounts.auth0.melrolio.net/priv")
                listPrivilegeAdapter.write(jsonWriter, model.privileges)
            } else if (model.privileges == null) {
                throw IOException("getPrivileges() cannot be null")
            }

            if (model.email != null) {
                jsonWriter.name("https://accounts.auth0.melrolio.net/email")
                TypeAdapters.STRING.write(jsonWriter, model.email)
            }

            if (model.tntKey != null) {
                jsonWriter.name("https://accounts.auth0.melrolio.net/tnt_key")
                TypeAdapters.STRING.write(jsonWriter, model.tntKey)
            }

            if (model.tntSub != null) {
                jsonWriter.name("https://accounts.auth0.melrolio.net/tnt_sub")
                TypeAdapters.STRING.write(jsonWriter, model.tntSub)
            }

            if (model.tntName != null) {
                jsonWriter.name("https://accounts.auth0.melrolio.net/tnt_name")
                TypeAdapters.STRING.write(jsonWriter, model.tntName)
            }

            if (model.login != null) {
                jsonWriter.name("https://accounts.auth0.melrolio.net/login")
                TypeAdapters.STRING.write(jsonWriter, model.login)
            }

            if (model.name != null) {
                jsonWriter.name("https://accounts.auth0.melrolio.net/name")
                TypeAdapters.STRING.write(jsonWriter, model.name)
            }

            if (model.clientId != null) {
                jsonWriter.name("https://accounts.auth0.melrolio.net/client_id")
                TypeAdapters.STRING.write(jsonWriter, model.clientId)
            }

            // The amr list is likewise written even when empty, as [].
            if (model.amr != null) {
                jsonWriter.name("https://accounts.auth0.melrolio.net/amr")
                listStringAdapter.write(jsonWriter, model.amr)
            } else if (model.amr == null) {
                throw IOException("getAmr() cannot be null")
            }

            if (model.givenName != null) {
                jsonWriter.name("given_name")
                TypeAdapters.STRING.write(jsonWriter, model.givenName)
            }

            if (model.familyName != null) {
                jsonWriter.name("family_name")
                TypeAdapters.STRING.write(jsonWriter, model.familyName)
            }

            if (model.nickname != null) {
                jsonWriter.name("nickname")
                TypeAdapters.STRING.write(jsonWriter, model.nickname)
            }

            // username goes out under the bare "name" key, distinct from the namespaced name
            // written earlier, matching how read splits the two.
            if (model.username != null) {
                jsonWriter.name("name")
                TypeAdapters.STRING.write(jsonWriter, model.username)
            }

            if (model.picture != null) {
                jsonWriter.name("picture")
                TypeAdapters.STRING.write(jsonWriter, model.picture)
            }

            if (model.updatedAt != null) {
                jsonWriter.name("updated_at")
                TypeAdapters.STRING.write(jsonWriter, model.updatedAt)
            }

            // email_verified has no null case, so it is written on every call, including when it
            // is false.
            jsonWriter.name("email_verified")
            jsonWriter.value(model.emailVerified)

            if (model.iss != null) {
                jsonWriter.name("iss")
                TypeAdapters.STRING.write(jsonWriter, model.iss)
            }

            if (model.sub != null) {
                jsonWriter.name("sub")
                TypeAdapters.STRING.write(jsonWriter, model.sub)
            }

            if (model.aud != null) {
                jsonWriter.name("aud")
                TypeAdapters.STRING.write(jsonWriter, model.aud)
            }

            if (model.iat != null) {
                jsonWriter.name("iat")
                TypeAdapters.STRING.write(jsonWriter, model.iat)
            }

            // exp and iat go out as JSON strings, so a numeric "exp": 1700000000 read earlier is
            // written back as the quoted "1700000000".
            if (model.exp != null) {
                jsonWriter.name("exp")
                TypeAdapters.STRING.write(jsonWriter, model.exp)
            }
            // Closes the object opened at the top; every branch above writes a name and its value
            // as a pair, so the writer ends balanced.
            jsonWriter.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<JwtPayload?> = TypeToken.get(
                    JwtPayload::class.java
                )
        }

    }

}
