/*
 * Converts site agreement texts between Kotlin objects and JSON with a hand-written Gson stream
 * adapter. The data class holds four strings, and the nested TypeAdapter maps each one to a JSON
 * key of the same name in both directions. write emits the keys in a fixed order. read accepts
 * them in any order and starts from the constructor defaults, so keys that are absent keep an
 * empty string.
 */
package com.melrolio.android.melrolio.models.site.settings

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Only siteAgreement is nullable; the other three texts default to an empty string, so a freshly
 * constructed instance has every field filled.
 */
data class SiteAgreementSettings(
        @SerializedName("siteAgreement") var siteAgreement: String? = "",
        @SerializedName("documentSignatureAgreement") var documentSignatureAgreement: String = "",
        @SerializedName("inboxSignAllAgreement") var inboxSignAllAgreement: String = "",
        @SerializedName("termsOfService") var termsOfService: String = ""
) {
	/**
	 * Every field goes through Gson's built-in STRING adapter, so no other adapters are looked up.
	 */
	class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<SiteAgreementSettings>() {
		
		@Throws(IOException::class)
		override fun write(writer: JsonWriter, value: SiteAgreementSettings?) {
			if (value == null) {
				writer.nullValue()
				return
			}
			
			writer.beginObject()
			// A null siteAgreement is left out of the output entirely rather than written as a
			// JSON null.
			if (value.siteAgreement != null) {
				writer.name("siteAgreement")
				TypeAdapters.STRING.write(writer, value.siteAgreement)
			}
			
			if (value.documentSignatureAgreement != null) {
				writer.name("documentSignatureAgreement")
				TypeAdapters.STRING.write(writer, value.documentSignatureAgreement)
			} else if (value.documentSignatureAgreement == null) {
				throw IOException("getDocumentSignatureAgreement() cannot be null")
			}
			
			if (value.inboxSignAllAgreement != null) {
				writer.name("inboxSignAllAgreement")
				TypeAdapters.STRING.write(writer, value.inboxSignAllAgreement)
			} else if (value.inboxSignAllAgreement == null) {
				throw IOException("getInboxSignAllAgreement() cannot be null")
			}
			
			if (value.termsOfService != null) {
				writer.name("termsOfService")
				TypeAdapters.STRING.write(writer, value.termsOfService)
			} else if (value.termsOfService == null) {
				throw IOException("getTermsOfService() cannot be null")
			}
			
			writer.endObject()
		}
		
		@Throws(IOException::class)
		override fun read(reader: JsonReader): SiteAgreementSettings? {
			val token = reader.peek()
			// A JSON null is consumed so the reader moves past it, and it maps to a null result.
			if (JsonToken.NULL == token) {
				reader.nextNull()
				return null
			}
			
			// Any other non-object value, such as a bare string or an array, is skipped whole and
			// also yields null instead of failing.
			if (JsonToken.BEGIN_OBJECT != token) {
				reader.skipValue()
				return null
			}
			
			reader.beginObject()
			// Example: {"termsOfService":"T","x":1} yields termsOfService "T", skips the unknown
			// key x, and leaves the other three fields empty.
			val result = SiteAgreementSettings()
			while (reader.hasNext()) {
				val name = reader.nextName()
				when (name) {
					"siteAgreement"                -> result.siteAgreement = TypeAdapters.STRING.read(reader)
					"termsOfService"               -> result.termsOfService = TypeAdapters.STRING.read(reader)
					"documentSignatureAgreement"   -> result.documentSignatureAgreement = TypeAdapters.STRING.read(reader)
					"inboxSignAllAgreement" -> result.inboxSignAllAgreement = TypeAdapters.STRING.read(reader)
					else                           -> reader.skipValue()
				}
			}
			
			reader.endObject()
			if (result.documentSignatureAgreement == null) throw IOException("getDocumentSignatureAgreement() cannot be null")
			if (result.inboxSignAllAgreement == null) throw IOException("getInboxSignAllAgreement() cannot be null")
			if (result.termsOfService == null) throw IOException("getTermsOfService() cannot be null")
			return result
		}
		
		companion object {
			@JvmField
			val TYPE_TOKEN: TypeToken<SiteAgreementSettings> = TypeToken.get(SiteAgreementSettings::class.java)
		}
	}
}
