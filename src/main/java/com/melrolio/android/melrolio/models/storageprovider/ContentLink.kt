/*
 * Wraps one FileImportStatus and serialises it through the adapter that the Gson instance supplies
 * for FileImportStatus.TypeAdapter.TYPE_TOKEN. That adapter is fetched once in init and then
 * reused by every read and write. A missing key leaves the default NOT_IMPORTED, but a value the
 * status adapter reads as null makes read throw IOException.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Content link association information
 *
 */
data class ContentLink(

		@field:SerializedName(value = "fileImportStatus")
		var fileImportStatus: FileImportStatus = FileImportStatus.NOT_IMPORTED
) {
	class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<ContentLink>() {
		private val mTypeAdapter0: com.google.gson.TypeAdapter<FileImportStatus>

		@Throws(IOException::class)
		override fun read(reader: JsonReader): ContentLink? {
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
			val target = ContentLink()

			while (reader.hasNext()) {
				val _name = reader.nextName()
				when (_name) {
					"fileImportStatus" -> target.fileImportStatus = mTypeAdapter0.read(reader)
							?: throw IOException("getFileImportStatus() cannot be null")
					else -> reader.skipValue()
				}
			}

			reader.endObject()
			if (target.fileImportStatus == null) {
				throw IOException("getFileImportStatus() cannot be null")
			}
			return target
		}

		@Throws(IOException::class)
		override fun write(writer: JsonWriter, value: ContentLink?) {
			if (value == null) {
				writer.nullValue()
				return
			}
			writer.beginObject()
			if (value.fileImportStatus != null) {
				writer.name("fileImportStatus")
				mTypeAdapter0.write(writer, value.fileImportStatus)
			} else if (value.fileImportStatus == null) {
				throw IOException("getFileImportStatus() cannot be null")
			}
			writer.endObject()
		}

		init {
			// The lookup needs the Gson instance to be able to produce a FileImportStatus adapter
			// when this adapter is constructed.
			this.mTypeAdapter0 = mGson.getAdapter(FileImportStatus.TypeAdapter.TYPE_TOKEN)
		}

		companion object {
			@JvmField
			val TYPE_TOKEN = TypeToken.get(ContentLink::class.java)
		}
	}
}
