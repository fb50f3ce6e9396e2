/*
 * Counts files in each of three import states and converts them to and from JSON with a streaming
 * Gson adapter. Read starts with all counters at zero, overwrites only the counters whose keys
 * appear, and skips other keys. A non-object token yields null instead of an instance. Write
 * always emits all three counters as JSON numbers.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException

/**
 * Indicates how many files are in each import state
 *
 */
data class FileImportCount(

		/**
		 * The number of files that have been imported and are now out-of-date
		 */
		@field:SerializedName(value = "importedAndOutOfDate")
		var importedAndOutOfDate: Int = 0,

		/**
		 * The number of files that have been imported and are up-to-date
		 */
		@field:SerializedName(value = "importedAndUpToDate")
		var importedAndUpToDate: Int = 0,

		/**
		 * The number of files that have not yet been imported
		 */
		@field:SerializedName(value = "notImported")
		var notImported: Int = 0
) {
	class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<FileImportCount>() {
		@Throws(IOException::class)
		override fun read(reader: JsonReader): FileImportCount? {
			// Example: {"notImported": 4, "extra": [1, 2]} gives importedAndOutOfDate 0,
			// importedAndUpToDate 0 and notImported 4, and the whole array under "extra" is
			// skipped.
			val peek = reader.peek()
			when (peek) {
				JsonToken.NULL -> {
					reader.nextNull()
					return null
				}
				JsonToken.BEGIN_OBJECT -> {
				}
				else -> {
					// Skipping consumes the entire value, such as a bare number or a nested array,
					// so the parent reader stays positioned correctly.
					reader.skipValue()
					return null
				}
			}
			reader.beginObject()
			val target = FileImportCount()

			while (reader.hasNext()) {
				val _name = reader.nextName()
				when (_name) {
					"importedAndOutOfDate" -> target.importedAndOutOfDate = PrimitiveIntTypeAdapter.read(reader, target.importedAndOutOfDate)
					"importedAndUpToDate" -> target.importedAndUpToDate = PrimitiveIntTypeAdapter.read(reader, target.importedAndUpToDate)
					"notImported" -> target.notImported = PrimitiveIntTypeAdapter.read(reader, target.notImported)
					else -> reader.skipValue()
				}
			}

			// Must follow the loop so the closing brace is consumed before returning.
			reader.endObject()
			return target
		}

		@Throws(IOException::class)
		override fun write(writer: JsonWriter, value: FileImportCount?) {
			if (value == null) {
				writer.nullValue()
				return
			}
			writer.beginObject()
			writer.name("importedAndOutOfDate")
			// Widening to Long selects JsonWriter's numeric overload, and every Int fits exactly,
			// so 7 is written as 7.
			writer.value(value.importedAndOutOfDate.toLong())
			writer.name("importedAndUpToDate")
			writer.value(value.importedAndUpToDate.toLong())
			writer.name("notImported")
			writer.value(value.notImported.toLong())
			writer.endObject()
		}

		companion object {
			@JvmField
			val TYPE_TOKEN = TypeToken.get(FileImportCount::class.java)
		}
	}

}
