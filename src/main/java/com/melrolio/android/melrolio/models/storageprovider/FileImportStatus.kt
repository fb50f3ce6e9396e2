/*
 * Lists three import states, each carrying the exact string used for it in JSON. The companion
 * init builds two lookup tables once, one from string to constant and one from constant to string.
 * Read maps a JSON string to a constant, and write maps it back.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.util.HashMap

/**
 * The import status of the specified item
 *
 */
enum class FileImportStatus constructor(val serializedName: String) {
	@SerializedName(value = "ImportedAndUpToDate")
	IMPORTED_AND_UP_TO_DATE("ImportedAndUpToDate"),

	@SerializedName(value = "ImportedAndOutOfDate")
	IMPORTED_AND_OUT_OF_DATE("ImportedAndOutOfDate"),

	@SerializedName(value = "NotImported")
	NOT_IMPORTED("NotImported");

	class TypeAdapter(gson: Gson) : com.google.gson.TypeAdapter<FileImportStatus>() {
		@Throws(IOException::class)
		override fun read(reader: JsonReader): FileImportStatus? {
			// Lookup is an exact, case-sensitive match. A string not in the table, such as
			// "notimported", returns null instead of throwing.
			return if (reader.peek() === JsonToken.NULL) {
				reader.nextNull()
				null
			} else NAME_TO_CONSTANT[reader.nextString()]
		}

		@Throws(IOException::class)
		override fun write(writer: JsonWriter, value: FileImportStatus?) {
			// A null value, or a constant absent from the table, passes null to the writer, which
			// writes JSON null.
			writer.value(if (value == null) null else CONSTANT_TO_NAME[value])
		}

		companion object {
			@JvmField
			val TYPE_TOKEN = TypeToken.get(FileImportStatus::class.java)
			/**
			 * The capacity of 3 matches the three constants. A new constant must be added to both
			 * maps, or it reads as null and writes as JSON null.
			 */
			private val NAME_TO_CONSTANT = HashMap<String, FileImportStatus>(3)
			private val CONSTANT_TO_NAME: HashMap<FileImportStatus, String>

			init {
				NAME_TO_CONSTANT[IMPORTED_AND_UP_TO_DATE.serializedName] = IMPORTED_AND_UP_TO_DATE
				NAME_TO_CONSTANT[IMPORTED_AND_OUT_OF_DATE.serializedName] = IMPORTED_AND_OUT_OF_DATE
				NAME_TO_CONSTANT[NOT_IMPORTED.serializedName] = NOT_IMPORTED

				CONSTANT_TO_NAME = HashMap(3)
				CONSTANT_TO_NAME[IMPORTED_AND_UP_TO_DATE] = IMPORTED_AND_UP_TO_DATE.serializedName
				CONSTANT_TO_NAME[IMPORTED_AND_OUT_OF_DATE] = IMPORTED_AND_OUT_OF_DATE.serializedName
				CONSTANT_TO_NAME[NOT_IMPORTED] = NOT_IMPORTED.serializedName
			}
		}

	}

}
