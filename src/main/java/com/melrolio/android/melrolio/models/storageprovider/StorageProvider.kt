/*
 * Holds a storage account's identity-provider strings, an email-notification flag and a root
 * folder, with a hand-written Gson TypeAdapter that turns it into a JSON object and back. Reading
 * checks the first token, starts from a default instance, fills fields by key and skips unknown
 * keys. The root folder goes through a StorageProviderContainer adapter obtained from the Gson
 * instance. Writing leaves out null strings, writes the flag for every non-null value, and throws
 * IOException when the root folder is missing.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import java.io.IOException

/**
 * The defaults let the reader begin from StorageProvider() and overwrite only the keys present. A
 * missing flag stays false and a missing rootFolder stays an empty container.
 */
data class StorageProvider(
        @SerializedName("identityProviderAccountName")
        var identityProviderAccountName: String? = null,

        @SerializedName("identityProviderAccountId")
        var identityProviderAccountId: String? = null,

        @SerializedName("identityProvider")
        var identityProvider: String? = null,

        @SerializedName("isSubscribedToEmailNotifications")
        var isSubscribedToEmailNotification: Boolean = false,

        @SerializedName("rootFolder")
        var rootFolder: StorageProviderContainer = StorageProviderContainer()
) {
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<StorageProvider>() {
        /**
         * Fetched once, when the adapter is built, and reused for every read and write, so Gson
         * must already be able to supply this adapter at construction.
         */
        private val rootFolderAdapter = gson.getAdapter(StorageProviderContainer.TypeAdapter.TYPE_TOKEN)

        override fun read(reader: JsonReader): StorageProvider? {
            val token: JsonToken? = reader.peek()
            // A JSON null gives null. Any other non-object value, such as a string or array, is
            // skipped whole so the reader moves past it, and also gives null.
            if (token == JsonToken.NULL) {
                reader.nextNull()
                return null
            } else if (token != JsonToken.BEGIN_OBJECT) {
                reader.skipValue()
                return null
            } else {
                reader.beginObject()
                val storageProvider = StorageProvider()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    // Keys must match exactly. A repeated key overwrites the earlier value, and a
                    // null or non-object rootFolder throws at once instead of leaving the default.
                    when (name) {
                        "rootFolder" -> storageProvider.rootFolder = rootFolderAdapter.read(reader)
                                ?: throw IOException("getRootFolder() cannot be null")

                        "identityProviderAccountName" -> storageProvider.identityProviderAccountName = TypeAdapters.STRING.read(reader)

                        "identityProviderAccountId" -> storageProvider.identityProviderAccountId = TypeAdapters.STRING.read(reader)

                        "isSubscribedToEmailNotifications" -> storageProvider.isSubscribedToEmailNotification = PrimitiveBooleanTypeAdapter.read(reader, storageProvider.isSubscribedToEmailNotification)

                        "identityProvider" -> storageProvider.identityProvider = TypeAdapters.STRING.read(reader)

                        else -> reader.skipValue()
                    }
                }
                // Consuming the closing brace leaves the reader just after this object, where the
                // caller expects it.
                reader.endObject()
                // rootFolderAdapter.read may return null when the JSON has "rootFolder": null or a
                // non-object value, so a parsed provider without a usable root folder is rejected
                // when the key is read, and again here rather than returned.
                if (storageProvider.rootFolder == null) {
                    throw IOException("getRootFolder() cannot be null")
                } else
                    return storageProvider
            }
        }

        override fun write(out: JsonWriter, value: StorageProvider?) {
            if (value == null) {
                out.nullValue()
            } else {
                out.beginObject()
                // Null strings are omitted rather than written as JSON null. Reading the output
                // back still leaves them null through the defaults.
                if (value.identityProviderAccountName != null) {
                    out.name("identityProviderAccountName")
                    TypeAdapters.STRING.write(out, value.identityProviderAccountName)
                }
                if (value.identityProviderAccountId != null) {
                    out.name("identityProviderAccountId")
                    TypeAdapters.STRING.write(out, value.identityProviderAccountId)
                }

                if (value.identityProvider != null) {
                    out.name("identityProvider")
                    TypeAdapters.STRING.write(out, value.identityProvider)
                }

                out.name("isSubscribedToEmailNotifications")
                // The primitive flag has no null case, so it is written unconditionally; for
                // example false becomes "isSubscribedToEmailNotifications": false.
                out.value(value.isSubscribedToEmailNotification)

                if (value.rootFolder != null) {
                    out.name("rootFolder")
                    rootFolderAdapter.write(out, value.rootFolder)
                } else if (value.rootFolder == null) {
                    throw IOException("getRootFolder() cannot be null")
                }
                out.endObject()
            }
        }

        companion object {
            /**
             * Token for StorageProvider, matching the way this adapter looks up the container
             * adapter by its TYPE_TOKEN.
             */
            val TYPE_TOKEN = TypeToken.get(StorageProvider::class.java)
        }
    }
}
