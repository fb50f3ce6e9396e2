/*
 * Serializes a site's time zone, time format and default language to and from JSON through a
 * hand-written Gson adapter. The nested TypeAdapter writes the time zone string directly. It
 * delegates the two typed fields to adapters fetched from the supplied Gson, so their JSON form is
 * whatever that Gson instance produces for SiteTimeFormat and PreferredLanguage.
 */
package com.melrolio.android.melrolio.models.site.settings

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.user.PreferredLanguage
import java.io.IOException

/**
 * The defaults are an empty time zone, the twenty-four-hour format and English. read relies on
 * them when keys are missing.
 */
data class SiteCultureSettings(
        @SerializedName("timeZoneId") var timeZoneId: String = "",
        @SerializedName("timeFormat") var timeFormat: SiteTimeFormat = SiteTimeFormat.TWENTY_FOUR_HOURS,
        @SerializedName("defaultLanguage") var defaultLanguage: PreferredLanguage = PreferredLanguage.ENGLISH
) {
	class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SiteCultureSettings>() {
		/**
		 * Both delegate adapters are looked up once, when this adapter is constructed, and are
		 * then reused for every write and read.
		 */
		private val timeFormatAdapter: com.google.gson.TypeAdapter<SiteTimeFormat> = this.mGson.getAdapter(TypeToken.get(SiteTimeFormat::class.java))
		private val languageAdapter: com.google.gson.TypeAdapter<PreferredLanguage> = this.mGson.getAdapter(TypeToken.get(PreferredLanguage::class.java))
		@Throws(IOException::class)
		override fun write(writer: JsonWriter, value: SiteCultureSettings?) {
			if (value == null) {
				writer.nullValue()
				return
			}
			
			// Keys are written in the order timeZoneId, timeFormat, defaultLanguage, each through
			// its own adapter.
			writer.beginObject()
			if (value.timeZoneId != null) {
				writer.name("timeZoneId")
				TypeAdapters.STRING.write(writer, value.timeZoneId)
			} else if (value.timeZoneId == null) {
				throw IOException("getTimeZoneId() cannot be null")
			}
			
			if (value.timeFormat != null) {
				writer.name("timeFormat")
				timeFormatAdapter.write(writer, value.timeFormat)
			} else if (value.timeFormat == null) {
				throw IOException("getTimeFormat() cannot be null")
			}
			
			if (value.defaultLanguage != null) {
				writer.name("defaultLanguage")
				languageAdapter.write(writer, value.defaultLanguage)
			} else if (value.defaultLanguage == null) {
				throw IOException("getDefaultLanguage() cannot be null")
			}
			
			writer.endObject()
		}
		
		@Throws(IOException::class)
		override fun read(reader: JsonReader): SiteCultureSettings? {
			val token = reader.peek()
			if (JsonToken.NULL == token) {
				reader.nextNull()
				return null
			}
			
			// A non-object token is skipped whole and yields null, the same outcome as a JSON
			// null.
			if (JsonToken.BEGIN_OBJECT != token) {
				reader.skipValue()
				return null
			}
			
			reader.beginObject()
			// Example: {"timeZoneId":"UTC"} sets only timeZoneId and keeps timeFormat at
			// TWENTY_FOUR_HOURS and defaultLanguage at ENGLISH, because only keys that are present
			// overwrite the defaults.
			val result = SiteCultureSettings()
			while (reader.hasNext()) {
				val name = reader.nextName()
				// Unknown keys are skipped, so extra fields in the JSON do not break reading.
				when (name) {
					"defaultLanguage" -> result.defaultLanguage = languageAdapter.read(reader)
					"timeFormat"      -> result.timeFormat = timeFormatAdapter.read(reader)
					"timeZoneId"      -> result.timeZoneId = TypeAdapters.STRING.read(reader)
					else              -> reader.skipValue()
				}
			}
			
			reader.endObject()
			if (result.timeZoneId == null) throw IOException("getTimeZoneId() cannot be null")
			if (result.timeFormat == null) throw IOException("getTimeFormat() cannot be null")
			if (result.defaultLanguage == null) throw IOException("getDefaultLanguage() cannot be null")
			return result
		}
		
		companion object {
			@JvmField
			val TYPE_TOKEN: TypeToken<SiteCultureSettings> = TypeToken.get(SiteCultureSettings::class.java)
		}
	}
}
