/*
 * Holds four on/off site user settings and converts them to and from JSON with a streaming Gson
 * adapter that names each key explicitly. Reading starts from a default instance where every flag
 * is false, so a key missing from the JSON leaves its flag false, and unknown keys are skipped.
 * Writing always emits all four keys.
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

/**
 * User settings
 *
 */
data class SiteUserSettings @JvmOverloads constructor(

		/**
		 * Allow user to update their password
		 */
		@field:SerializedName(value = "allowPaswordUpdates", alternate = ["allowPasswordUpdates"])
		var allowPasswordUpdates: Boolean = false,

		/**
		 * Allow user to modify their profile
		 */
		@field:SerializedName(value = "allowUserProfileEditing")
		var allowUserProfileEditing: Boolean = false,

		/**
		 * Whether device registration is enabled
		 */
		@field:SerializedName(value = "deviceRegistrationEnabled")
		var deviceRegistrationEnabled: Boolean = false,

		/**
		 * Whether to send a welcome email on new user creation
		 */
		@field:SerializedName(value = "newUserWelcomeEmailEnabled")
		var newUserWelcomeEmailEnabled: Boolean = false
) {
	class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SiteUserSettings>() {
		@Throws(IOException::class)
		override fun read(reader: JsonReader): SiteUserSettings? {
			// Only an object is parsed. A JSON null is consumed and gives null. Any other token,
			// such as a string or an array, is skipped whole and also gives null, so the reader
			// stays aligned for whatever follows.
			val peek = reader.peek()
			when (peek) {
				JsonToken.NULL -> {
					reader.nextNull()
					return null
				}
				JsonToken.BEGIN_OBJECT -> {
				}
				else -> {
					reader.skipValue()
					return null
				}
			}
			reader.beginObject()
			// Each flag keeps this default of false unless its key is read below.
			val target = SiteUserSettings()

			while (reader.hasNext()) {
				// Both spellings of the password key set the same property, so if both appear, the
				// one read last wins.
				val _name = reader.nextName()
				when (_name) {
					"allowPaswordUpdates", "allowPasswordUpdates" -> target.allowPasswordUpdates = PrimitiveBooleanTypeAdapter.read(reader, target.allowPasswordUpdates)
					"allowUserProfileEditing" -> target.allowUserProfileEditing = PrimitiveBooleanTypeAdapter.read(reader, target.allowUserProfileEditing)
					"deviceRegistrationEnabled" -> target.deviceRegistrationEnabled = PrimitiveBooleanTypeAdapter.read(reader, target.deviceRegistrationEnabled)
					"newUserWelcomeEmailEnabled" -> target.newUserWelcomeEmailEnabled = PrimitiveBooleanTypeAdapter.read(reader, target.newUserWelcomeEmailEnabled)
					else -> reader.skipValue()
				}
			}

			// Consumes the closing brace so the enclosing reader resumes after this object.
			reader.endObject()
			return target
		}

		@Throws(IOException::class)
		override fun write(writer: JsonWriter, value: SiteUserSettings?) {
			if (value == null) {
				writer.nullValue()
				return
			}
			writer.beginObject()
			// Writes the spelling "allowPaswordUpdates", which read also accepts, so a written
			// object reads back with the same values.
			writer.name("allowPaswordUpdates")
			writer.value(value.allowPasswordUpdates)
			writer.name("allowUserProfileEditing")
			writer.value(value.allowUserProfileEditing)
			writer.name("deviceRegistrationEnabled")
			writer.value(value.deviceRegistrationEnabled)
			writer.name("newUserWelcomeEmailEnabled")
			writer.value(value.newUserWelcomeEmailEnabled)
			writer.endObject()
		}

		companion object {
			@JvmField
			val TYPE_TOKEN = TypeToken.get(SiteUserSettings::class.java)
		}
	}

}
