/*
 * Converts login user data between JSON and LoginUserInfo with a hand-written Gson adapter. The
 * nested adapter gets the User, Site and Privilege adapters from the shared Gson instance once,
 * when it is built, and builds list adapters for feature names and privileges. Writing emits the
 * five fields in a fixed order under their serialized keys. Reading fills a default-constructed
 * object key by key, then checks that no field ended up null. Feature objects are derived on
 * demand from the stored name strings.
 */
package com.melrolio.android.melrolio.models.ccmp

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.models.site.Feature
import com.melrolio.android.melrolio.models.site.Site
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

data class LoginUserInfo @JvmOverloads constructor(
    @SerializedName("user")
    var user: User = User(),

    @SerializedName("site")
    var site: Site = Site(),

    @SerializedName("enabledFeatures")
    var enabledFeatureNames: List<String> = listOf(),

    @SerializedName("guid")
    var guid: String = "",

    @SerializedName("privileges")
    var privileges: List<Privilege> = listOf()
) {
    /**
     * Recomputed on every access, so each read builds new Feature objects; names ["a", "b"] yield
     * two Features in the same order.
     */
    val enabledFeatures: List<Feature> get() = enabledFeatureNames.map { Feature(it) }

    /**
     * Pass a Gson instance that can supply User, Site and Privilege adapters, since all are
     * requested in the initializers below.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<LoginUserInfo>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<LoginUserInfo> = TypeToken.get(LoginUserInfo::class.java)
        }

        private val userAdapter = gson.getAdapter(User.TypeAdapter.TYPE_TOKEN)
        private val siteAdapter = gson.getAdapter(Site.TypeAdapter.TYPE_TOKEN)
        // List adapters built from the element adapter and a list instantiator
        private val enabledFeatureNamesAdapter: com.google.gson.TypeAdapter<List<String>> = KnownTypeAdapters.ListTypeAdapter(
            TypeAdapters.STRING,
            KnownTypeAdapters.ListInstantiator()
        )
        /**
         * The element adapter is requested by class token and then wrapped in a list adapter.
         */
        private val privilegeAdapter = gson.getAdapter(TypeToken.get(Privilege::class.java))
        private val privilegesAdapter: com.google.gson.TypeAdapter<List<Privilege>> =
            KnownTypeAdapters.ListTypeAdapter(privilegeAdapter, KnownTypeAdapters.ListInstantiator())

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, obj: LoginUserInfo?) {
            // A null object becomes JSON null, not an empty object.
            if (obj == null) {
                writer.nullValue()
                return
            }
            // Keys go out as user, site, enabledFeatures, guid, privileges; a null field throws
            // IOException after beginObject, leaving the writer inside an unfinished object.
            writer.beginObject()
            if (obj.user != null) {
                writer.name("user")
                userAdapter.write(writer, obj.user)
            } else {
                if (obj.user == null) {
                    throw IOException("getUser() cannot be null")
                }
            }
            if (obj.site != null) {
                writer.name("site")
                siteAdapter.write(writer, obj.site)
            } else {
                if (obj.site == null) {
                    throw IOException("getSite() cannot be null")
                }
            }
            if (obj.enabledFeatureNames != null) {
                writer.name("enabledFeatures")
                enabledFeatureNamesAdapter.write(writer, obj.enabledFeatureNames)
            } else {
                if (obj.enabledFeatureNames == null) {
                    throw IOException("getEnabledFeatureNames() cannot be null")
                }
            }
            if (obj.guid != null) {
                writer.name("guid")
                // An empty guid is still written, as "", rather than left out.
                TypeAdapters.STRING.write(writer, obj.guid)
            } else {
                if (obj.guid == null) {
                    throw IOException("getGuid() cannot be null")
                }
            }
            if (obj.privileges != null) {
                writer.name("privileges")
                privilegesAdapter.write(writer, obj.privileges)
            } else {
                if (obj.privileges == null) {
                    throw IOException("getPrivileges() cannot be null")
                }
            }
            writer.endObject()
        }

        @Throws(IOException::class)
        override fun read(reader: JsonReader): LoginUserInfo? {
            // JSON null yields null; any other non-object token, such as an array or number, is
            // skipped whole and also yields null instead of failing.
            val peeked = reader.peek()
            if (JsonToken.NULL === peeked) {
                reader.nextNull()
                return null
            }
            return if (JsonToken.BEGIN_OBJECT !== peeked) {
                reader.skipValue()
                null
            } else {
                reader.beginObject()
                // Starting from the defaults means keys absent from the JSON keep an empty user,
                // site, lists and guid.
                val obj = LoginUserInfo()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // Keys match exactly; "enabledFeatures" fills enabledFeatureNames, and a
                    // repeated key overwrites the earlier value.
                    when (name) {
                        "user" -> {
                            obj.user = userAdapter.read(reader)
                        }
                        "site" -> {
                            obj.site = siteAdapter.read(reader)
                        }
                        "enabledFeatures" -> {
                            obj.enabledFeatureNames = enabledFeatureNamesAdapter.read(reader)
                        }
                        "guid" -> {
                            obj.guid = TypeAdapters.STRING.read(reader)
                        }
                        "privileges" -> {
                            obj.privileges = privilegesAdapter.read(reader)
                        }
                        else -> {
                            // Unknown keys are skipped along with their values, so extra fields
                            // don't stop parsing.
                            reader.skipValue()
                        }
                    }
                }
                reader.endObject()
                // These checks run only after the whole object is consumed, and the first null
                // field in declaration order decides the message.
                if (obj.user == null) {
                    throw IOException("getUser() cannot be null")
                }
                if (obj.site == null) {
                    throw IOException("getSite() cannot be null")
                }
                if (obj.enabledFeatureNames == null) {
                    throw IOException("getEnabledFeatureNames() cannot be null")
                }
                if (obj.guid == null) {
                    throw IOException("getGuid() cannot be null")
                }
                if (obj.privileges == null) {
                    throw IOException("getPrivileges() cannot be null")
                }
                obj
            }
        }
    }
}
