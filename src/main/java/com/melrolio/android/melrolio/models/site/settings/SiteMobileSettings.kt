/*
 * Maps a site's three mobile feature flags to and from JSON with a hand-written Gson adapter.
 * write emits all three booleans on every call. read starts from an all-false instance and
 * overwrites only the flags whose keys appear.
 */
package com.melrolio.android.melrolio.models.site.settings

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import java.io.IOException

data class SiteMobileSettings(
        @SerializedName("mobileEnabled") var mobileEnabled: Boolean = false,
        @SerializedName("deviceRegistrationEnabled") var deviceRegistrationEnabled: Boolean = false,
        @SerializedName("persistentLoginEnabled") var persistentLoginEnabled: Boolean = false
) {
	/**
	 * Booleans are handled by JsonWriter and the boolean helper directly, without looking up
	 * adapters from Gson.
	 */
	class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SiteMobileSettings>() {
		@Throws(IOException::class)
		override fun write(writer: JsonWriter, value: SiteMobileSettings?) {
			if (value == null) {
				writer.nullValue()
				return
			}
			
			// No field here is optional, so every key is written unconditionally, in a fixed
			// order.
			writer.beginObject()
			writer.name("mobileEnabled")
			writer.value(value.mobileEnabled)
			writer.name("deviceRegistrationEnabled")
			writer.value(value.deviceRegistrationEnabled)
			writer.name("persistentLoginEnabled")
			writer.value(value.persistentLoginEnabled)
			writer.endObject()
		}
		
		@Throws(IOException::class)
		override fun read(reader: JsonReader): SiteMobileSettings? {
			val token = reader.peek()
			if (JsonToken.NULL == token) {
				reader.nextNull()
				return null
			}
			
			// A non-object value is skipped whole and reads as null rather than raising an error.
			if (JsonToken.BEGIN_OBJECT != token) {
				reader.skipValue()
				return null
			}
			
			reader.beginObject()
			// Example: {"mobileEnabled":true,"theme":"dark"} gives mobileEnabled true, skips the
			// unknown theme key, and leaves the other two flags false.
			val result = SiteMobileSettings()
			while (reader.hasNext()) {
				val name = reader.nextName()
				// Reads a boolean, falling back to the current value
				when (name) {
					"deviceRegistrationEnabled" -> result.deviceRegistrationEnabled = PrimitiveBooleanTypeAdapter.read(reader, result.deviceRegistrationEnabled)
					"persistentLoginEnabled"    -> result.persistentLoginEnabled = PrimitiveBooleanTypeAdapter.read(reader, result.persistentLoginEnabled)
					"mobileEnabled"             -> result.mobileEnabled = PrimitiveBooleanTypeAdapter.read(reader, result.mobileEnabled)
					else                        -> reader.skipValue()
				}
			}
			
			// No fields are checked after the object closes, because primitive booleans cannot be
			// null.
			reader.endObject()
			return result
		}
		
		companion object {
			@JvmField
			val TYPE_TOKEN: TypeToken<SiteMobileSettings> = TypeToken.get(SiteMobileSettings::class.java)
		}
	}
}
