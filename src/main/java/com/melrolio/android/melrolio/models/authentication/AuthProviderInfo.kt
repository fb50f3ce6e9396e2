/*
 * Models a client id together with its list of authentication providers, and supplies a
 * hand-written Gson TypeAdapter that reads and writes it as JSON. The adapter gets AuthProvider's
 * adapter from the Gson instance it is built with and wraps it in a list adapter. Reading and
 * writing hand the list to that wrapper and the client id to Gson's built-in STRING adapter.
 */
package com.melrolio.android.melrolio.models.authentication

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter

/**
 * If a key is missing from the JSON, its default stays in place. An explicit JSON null for
 * clientId stores null instead.
 */
data class AuthProviderInfo(@SerializedName("clientId") var clientId: String? = "",
                            @SerializedName("authProviders") var authProviders: List<AuthProvider>? = listOf()) {

    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<AuthProviderInfo>() {

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<AuthProviderInfo> = TypeToken.get(AuthProviderInfo::class.java)
        }

        private val authProviderAdapter: com.google.gson.TypeAdapter<AuthProvider> =
                gson.getAdapter(AuthProvider.TypeAdapter.TYPE_TOKEN)
        // List adapter built from the element adapter and a list constructor
        private val authProvidersAdapter: com.google.gson.TypeAdapter<List<AuthProvider>> =
                ListTypeAdapter(authProviderAdapter, ListInstantiator<AuthProvider>())

        /**
         * Returns null for a JSON null. It also returns null for any non-object token, such as an
         * array, after skipping it so the reader ends up past that value.
         */
        override fun read(reader: JsonReader): AuthProviderInfo? =
                when (reader.peek()) {
                    JsonToken.NULL -> {
                        reader.nextNull()
                        null
                    }
                    JsonToken.BEGIN_OBJECT -> {
                        reader.beginObject()
                        AuthProviderInfo()
                                .also { info ->
                                    while (reader.hasNext()) {
                                        // Unknown keys have their whole value skipped, nested
                                        // content included. A repeated key overwrites the earlier
                                        // value.
                                        when (reader.nextName()) {
                                            "clientId" -> {
                                                info.clientId = TypeAdapters.STRING.read(reader)
                                            }
                                            "authProviders" -> {
                                                info.authProviders = authProvidersAdapter.read(reader)
                                            }
                                            else -> {
                                                reader.skipValue()
                                            }
                                        }
                                    }
                                    reader.endObject()
                                }
                    }
                    else -> {
                        reader.skipValue()
                        null
                    }
                }

        /**
         * A null field is left out of the object rather than written as JSON null. So a null
         * clientId produces an object without clientId, which reads back as the empty-string
         * default.
         */
        override fun write(writer: JsonWriter, info: AuthProviderInfo?) {
            writer.run {
                if (info == null) {
                    nullValue()
                } else {
                    beginObject()
                    info.clientId
                            ?.also {
                                name("clientId")
                                TypeAdapters.STRING.write(this, info.clientId)
                            }
                    info.authProviders
                            ?.also {
                                name("authProviders")
                                authProvidersAdapter.write(this, info.authProviders)
                            }
                    endObject()
                }
            }
        }
    }
}
