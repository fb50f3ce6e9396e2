/*
 * Models a site record and converts it to and from JSON with a hand-written Gson streaming
 * adapter. The nested TypeAdapter reads a JSON object key by key into a default-constructed Site.
 * It hands message, license and settings to adapters taken from the same Gson instance, then
 * rejects results whose required fields are null. Writing walks the fields in a fixed order under
 * the same keys, leaving out message when it is null.
 */
package com.melrolio.android.melrolio.models.site

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.site.settings.SiteSettings
import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException

data class Site @JvmOverloads constructor(
        @SerializedName("id")
        var id: String = "",

        @SerializedName("name")
        var name: String = "",

        @SerializedName("message")
        var message: SiteMessage? = SiteMessage(),

        @SerializedName("clientTitle")
        var clientTitle: String = "",

        @SerializedName("key")
        var key: String = "",

        @SerializedName("timezoneId")
        var timeZoneId: String = "",

        @SerializedName("signatureAgreement")
        var signatureAgreement: String = "",

        @SerializedName("allowDocumentDownload")
        var allowDocumentDownload: Boolean = false,

        @SerializedName("license")
        var license: License = License(),

        @SerializedName("settings")
        var settings: SiteSettings = SiteSettings()
) {
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<Site>() {
        /**
         * Child adapters are looked up once, when this adapter is constructed, and are reused for
         * every read and write.
         */
        private val messageAdapter = mGson.getAdapter(SiteMessage.TypeAdapter.TYPE_TOKEN)
        private val licenseAdapter = mGson.getAdapter(License.TypeAdapter.TYPE_TOKEN)
        private val settingsAdapter = mGson.getAdapter(SiteSettings.TypeAdapter.TYPE_TOKEN)

        @Throws(IOException::class)
        override fun read(reader: JsonReader): Site? {
            // Only a JSON object is parsed. A JSON null is consumed and returns null. Any other
            // token, such as a string or array, is skipped whole and also returns null instead of
            // throwing, which leaves the reader just past that value.
            reader.peek().let {
                when (it) {
                    JsonToken.NULL -> {
                        reader.nextNull()
                        return null
                    }
                    JsonToken.BEGIN_OBJECT -> {}
                    else -> {
                        reader.skipValue()
                        return null
                    }
                }
            }

            reader.beginObject()
            // Keys missing from the input keep the constructor defaults; for example {"id":"7"}
            // yields id "7", name "", allowDocumentDownload false, and fresh License and
            // SiteSettings objects.
            val site = Site()
            while (reader.hasNext()) {
                // Each key is matched by its exact JSON name. Unknown keys are consumed with
                // skipValue, so the loop stays aligned on the next name.
                when (reader.nextName()) {
                    "id" -> site.id = TypeAdapters.STRING.read(reader)
                    "name" -> site.name = TypeAdapters.STRING.read(reader)
                    "message" -> site.message = messageAdapter.read(reader)
                    "clientTitle" -> site.clientTitle = TypeAdapters.STRING.read(reader)
                    "key" -> site.key = TypeAdapters.STRING.read(reader)
                    "timezoneId" -> site.timeZoneId = TypeAdapters.STRING.read(reader)
                    "signatureAgreement" -> site.signatureAgreement = TypeAdapters.STRING.read(reader)
                    "allowDocumentDownload" -> site.allowDocumentDownload = KnownTypeAdapters.PrimitiveBooleanTypeAdapter.read(reader, site.allowDocumentDownload)
                    "license" -> site.license = licenseAdapter.read(reader)
                    "settings" -> site.settings = settingsAdapter.read(reader)
                    else -> reader.skipValue()
                }
            }
            // The checks below run only after the whole object has been consumed. They throw
            // IOException naming the getter of the first required field found null. The message
            // field is not checked, so it may be null in the result.
            reader.endObject()
            if (site.id == null) {
                throw IOException("getId() cannot be null")
            }
            if (site.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (site.clientTitle == null) {
                throw IOException("getClientTitle() cannot be null")
            }
            if (site.key == null) {
                throw IOException("getKey() cannot be null")
            }
            if (site.timeZoneId == null) {
                throw IOException("getTimeZoneId() cannot be null")
            }
            if (site.signatureAgreement == null) {
                throw IOException("getSignatureAgreement() cannot be null")
            }
            if (site.license == null) {
                throw IOException("getLicense() cannot be null")
            }
            if (site.settings == null) {
                throw IOException("getSettings() cannot be null")
            }
            return site
        }

        /**
         * Writes JSON null for a null Site. Otherwise it emits the fields in declaration order
         * under the same keys read uses, omitting message when it is null and throwing IOException
         * when any other string or object field is null.
         */
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, obj: Site?) {
            if (obj == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            if (obj.id != null) {
                writer.name("id")
                TypeAdapters.STRING.write(writer, obj.id)
            } else if (obj.id == null) {
                throw IOException("getId() cannot be null")
            }
            if (obj.name != null) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, obj.name)
            } else if (obj.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (obj.message != null) {
                writer.name("message")
                messageAdapter.write(writer, obj.message)
            }
            if (obj.clientTitle != null) {
                writer.name("clientTitle")
                TypeAdapters.STRING.write(writer, obj.clientTitle)
            } else if (obj.clientTitle == null) {
                throw IOException("getClientTitle() cannot be null")
            }
            if (obj.key != null) {
                writer.name("key")
                TypeAdapters.STRING.write(writer, obj.key)
            } else if (obj.key == null) {
                throw IOException("getKey() cannot be null")
            }
            if (obj.timeZoneId != null) {
                writer.name("timezoneId")
                TypeAdapters.STRING.write(writer, obj.timeZoneId)
            } else if (obj.timeZoneId == null) {
                throw IOException("getTimeZoneId() cannot be null")
            }
            if (obj.signatureAgreement != null) {
                writer.name("signatureAgreement")
                TypeAdapters.STRING.write(writer, obj.signatureAgreement)
            } else if (obj.signatureAgreement == null) {
                throw IOException("getSignatureAgreement() cannot be null")
            }
            // allowDocumentDownload is a primitive, so it is always written, including when false.
            writer.name("allowDocumentDownload")
            writer.value(obj.allowDocumentDownload)
            if (obj.license != null) {
                writer.name("license")
                licenseAdapter.write(writer, obj.license)
            } else if (obj.license == null) {
                throw IOException("getLicense() cannot be null")
            }
            if (obj.settings != null) {
                writer.name("settings")
                settingsAdapter.write(writer, obj.settings)
            } else if (obj.settings == null) {
                throw IOException("getSettings() cannot be null")
            }
            writer.endObject()
        }

        /**
         * TYPE_TOKEN lets other adapters request this adapter from Gson by type, in the same way
         * this class obtains the SiteMessage, License and SiteSettings adapters.
         */
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Site> = TypeToken.get(Site::class.java)
        }
    }
}
