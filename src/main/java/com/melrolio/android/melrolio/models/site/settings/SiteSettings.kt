/*
 * Describes a site's settings as five nested groups (mobile, user, password, culture and
 * agreement) and converts them to and from JSON through a Gson streaming adapter. The adapter
 * fetches one delegate adapter per group from the Gson instance it is built with, and read and
 * write hand each group's object to its delegate. Reading starts every group from a default
 * instance and replaces only the groups present. It then rejects with IOException any group its
 * delegate turned into null. Writing emits the five groups in a fixed order.
 */
package com.melrolio.android.melrolio.models.site.settings

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Site Settings Data Model
 *
 * This data model is used for site settings response
 */
data class SiteSettings @JvmOverloads constructor(
    /**
     * Gets or sets mobile settings
     */
    @SerializedName("mobileSettings")
    var mobileSettings: SiteMobileSettings = SiteMobileSettings(),

    /**
     * Gets or sets user settings
     */
    @SerializedName("userSettings")
    var userSettings: SiteUserSettings = SiteUserSettings(),

    /**
     * Gets or sets password settings
     */
    @SerializedName("passwordSettings")
    var passwordSettings: SitePasswordSettings = SitePasswordSettings(),

    /**
     * Gets or sets culture settings
     */
    @SerializedName("cultureSettings")
    var cultureSettings: SiteCultureSettings = SiteCultureSettings(),

    /**
     * Gets or sets agreement settings
     */
    @SerializedName("agreementSettings")
    var agreementSettings: SiteAgreementSettings = SiteAgreementSettings()
) {

    /**
     * This class is a helper class that assists with API transformations (serialization / deserialization)
     */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SiteSettings>() {

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<SiteSettings> = TypeToken.get(SiteSettings::class.java)
        }

        /**
         * Delegates are resolved once, when this adapter is constructed, so the Gson passed in
         * must be able to supply an adapter for each of the five TYPE_TOKENs at that point.
         */
        private val mobileSettingsAdapter: com.google.gson.TypeAdapter<SiteMobileSettings> =
            mGson.getAdapter(SiteMobileSettings.TypeAdapter.TYPE_TOKEN)
        private val userSettingsAdapter: com.google.gson.TypeAdapter<SiteUserSettings> =
            mGson.getAdapter(SiteUserSettings.TypeAdapter.TYPE_TOKEN)
        private val passwordSettingsAdapter: com.google.gson.TypeAdapter<SitePasswordSettings> =
            mGson.getAdapter(SitePasswordSettings.TypeAdapter.TYPE_TOKEN)
        private val cultureSettingsAdapter: com.google.gson.TypeAdapter<SiteCultureSettings> =
            mGson.getAdapter(SiteCultureSettings.TypeAdapter.TYPE_TOKEN)
        private val agreementSettingsAdapter: com.google.gson.TypeAdapter<SiteAgreementSettings> =
            mGson.getAdapter(SiteAgreementSettings.TypeAdapter.TYPE_TOKEN)

        @Throws(IOException::class)
        override fun read(reader: JsonReader): SiteSettings? {
            // A JSON null for the whole settings object yields null, and nextNull consumes the
            // token.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }

            val scratch = SiteSettings()
            // These locals are nullable because a delegate may return null. They start from
            // scratch's default groups, so a key missing from the JSON keeps its default instead
            // of failing.
            var mobileSettings: SiteMobileSettings? = scratch.mobileSettings
            var userSettings: SiteUserSettings? = scratch.userSettings
            var passwordSettings: SitePasswordSettings? = scratch.passwordSettings
            var cultureSettings: SiteCultureSettings? = scratch.cultureSettings
            var agreementSettings: SiteAgreementSettings? = scratch.agreementSettings
            // A value that is not an object is skipped and yields null, the same as a JSON null.
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                // Each recognised key replaces its group with whatever the delegate returns.
                // Unknown keys are skipped whole so the next nextName call lands on a name, and a
                // repeated key keeps its last value.
                when (name) {
                    "mobileSettings" -> mobileSettings = mobileSettingsAdapter.read(reader)
                    "userSettings" -> userSettings = userSettingsAdapter.read(reader)
                    "passwordSettings" -> passwordSettings = passwordSettingsAdapter.read(reader)
                    "cultureSettings" -> cultureSettings = cultureSettingsAdapter.read(reader)
                    "agreementSettings" -> agreementSettings = agreementSettingsAdapter.read(reader)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // The null checks run only after endObject, so the whole object is consumed first. For
            // example, {"passwordSettings": null} makes the password delegate return null
            // (SitePasswordSettings' adapter does so for null or non-object input), and that
            // throws here.
            if (null == mobileSettings) {
                throw IOException("getMobileSettings() cannot be null")
            }
            if (null == userSettings) {
                throw IOException("getUserSettings() cannot be null")
            }
            if (null == passwordSettings) {
                throw IOException("getPasswordSettings() cannot be null")
            }
            if (null == cultureSettings) {
                throw IOException("getCultureSettings() cannot be null")
            }
            if (null == agreementSettings) {
                throw IOException("getAgreementSettings() cannot be null")
            }
            // A new instance is built from the locals; scratch served only as the source of
            // default groups.
            return SiteSettings(mobileSettings, userSettings, passwordSettings, cultureSettings, agreementSettings)
        }

        @Throws(IOException::class)
        override fun write(writer: JsonWriter, value: SiteSettings?) {
            // A null value is written as JSON null, mirroring read.
            if (value == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()
            // Each group writes its key and then lets its delegate write the nested object, in the
            // same order in which the constructor declares the groups.
            if (value.mobileSettings != null) {
                writer.name("mobileSettings")
                mobileSettingsAdapter.write(writer, value.mobileSettings)
            } else if (value.mobileSettings == null) {
                throw IOException("getMobileSettings() cannot be null")
            }
            if (value.userSettings != null) {
                writer.name("userSettings")
                userSettingsAdapter.write(writer, value.userSettings)
            } else if (value.userSettings == null) {
                throw IOException("getUserSettings() cannot be null")
            }
            if (value.passwordSettings != null) {
                writer.name("passwordSettings")
                passwordSettingsAdapter.write(writer, value.passwordSettings)
            } else if (value.passwordSettings == null) {
                throw IOException("getPasswordSettings() cannot be null")
            }
            if (value.cultureSettings != null) {
                writer.name("cultureSettings")
                cultureSettingsAdapter.write(writer, value.cultureSettings)
            } else if (value.cultureSettings == null) {
                throw IOException("getCultureSettings() cannot be null")
            }
            if (value.agreementSettings != null) {
                writer.name("agreementSettings")
                agreementSettingsAdapter.write(writer, value.agreementSettings)
            } else if (value.agreementSettings == null) {
                throw IOException("getAgreementSettings() cannot be null")
            }
            writer.endObject()
        }
    }
}
