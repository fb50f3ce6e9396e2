/*
 * Converts a folder patch body, whose only property is an optional name, to and from JSON with a
 * hand-written Gson type adapter. write emits an object holding name only when it is set. read
 * rebuilds a patch key by key, returning null for a JSON null or any non-object value.
 */
package com.melrolio.android.melrolio.models.ccmp.folder

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Model class for Folder Patch.
 */
data class FolderPatch(
        @SerializedName("name")
        var name: String? = null
) {

    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<FolderPatch>() {

        companion object {
            /**
             * Type token of the adapted class.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<FolderPatch> = TypeToken.get(FolderPatch::class.java)
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: FolderPatch?) {
            when {
                value == null -> out.nullValue()
                else -> {
                    out.beginObject()
                    // Leaving the key out when name is null means a patch with no name serializes
                    // to {} instead of {"name":null}.
                    if (value.name != null) {
                        out.name("name")
                        TypeAdapters.STRING.write(out, value.name)
                    }

                    out.endObject();
                }
            }
        }

        @Throws(IOException::class)
        override fun read(jsonReader: JsonReader): FolderPatch? {
            // nextNull must consume the null token so the reader stays in step with the stream
            // before returning.
            if (JsonToken.NULL == jsonReader.peek()) {
                jsonReader.nextNull()
                return null
            }
            val patch = FolderPatch()
            when (jsonReader.peek()) {
                JsonToken.BEGIN_OBJECT -> jsonReader.beginObject()
                else -> {
                    // A string, number or array here is consumed and mapped to null rather than
                    // failing, so parsing of the enclosing document continues past it.
                    jsonReader.skipValue()
                    return null
                }
            }

            while (jsonReader.hasNext()) {
                val nameJson = jsonReader.nextName()
                // Unknown keys are skipped so extra fields do not break parsing; if name appears
                // twice, the last value wins.
                when (nameJson) {
                    "name" -> patch.name = TypeAdapters.STRING.read(jsonReader)
                    else -> jsonReader.skipValue()
                }
            }
            // Consumes the closing brace once hasNext reports the end of the object; skipping it
            // would leave the reader inside this object.
            jsonReader.endObject()

            return patch
        }
    }
}
