/*
 * Reads and writes the pair of permission values attached to a folder as JSON, using one
 * UserPermissions adapter from Gson for both fields. read returns null for a null or non-object
 * value and otherwise fills a context whose fields start at NONE, skipping unknown keys. write
 * emits each field only when it is non-null.
 */
package com.melrolio.android.melrolio.models.ccmp.folder

import com.google.gson.Gson
import com.google.gson.TypeAdapter as GsonTypeAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions

/**
 * Both fields default to NONE, and read relies on this whenever a key is absent from the JSON.
 */
data class FolderCallingContext(
    @SerializedName("userCascadingPermissions") var userCascadingPermissions: UserPermissions? = UserPermissions.NONE,
    @SerializedName("userPermissions") var userPermissions: UserPermissions? = UserPermissions.NONE
) {

    class TypeAdapter(private val mGson: Gson) : GsonTypeAdapter<FolderCallingContext>() {
        /**
         * One adapter serves both fields, because they share the UserPermissions type.
         */
        private val mTypeAdapter0: GsonTypeAdapter<UserPermissions>

        init {
            mTypeAdapter0 = mGson.getAdapter(TypeToken.get(UserPermissions::class.java))
        }

        companion object {
            /**
             * Folder's adapter passes this token to Gson.getAdapter to obtain its calling-context
             * adapter.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<FolderCallingContext> = TypeToken.get(FolderCallingContext::class.java)
        }

        override fun read(reader: JsonReader): FolderCallingContext? {
            val token = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
                return null
            }
            // A non-object value is skipped and yields null, so Folder.callingContext ends up null
            // instead of the whole Folder failing to parse.
            if (JsonToken.BEGIN_OBJECT != token) {
                reader.skipValue()
                return null
            }

            reader.beginObject()

            // An object containing only "userPermissions" leaves userCascadingPermissions at NONE.
            val context = FolderCallingContext()

            // Parse JSON object
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "userCascadingPermissions" -> {
                        context.userCascadingPermissions = mTypeAdapter0.read(reader)
                    }

                    "userPermissions" -> {
                        context.userPermissions = mTypeAdapter0.read(reader)
                    }

                    else -> {
                        // skipValue consumes the entire value of an unknown key, including nested
                        // objects or arrays, so the loop stays aligned on the next name.
                        reader.skipValue()
                    }
                }
            }

            reader.endObject()

            return context
        }

        /**
         * A context whose fields are both null is written as {}, which read turns back into NONE
         * for both fields, so null values do not survive a round trip.
         */
        override fun write(writer: JsonWriter, `object`: FolderCallingContext?) {
            if (`object` == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()

            // Write 'userCascadingPermissions' if it exists
            if (null != `object`.userCascadingPermissions) {
                writer.name("userCascadingPermissions")
                mTypeAdapter0.write(writer, `object`.userCascadingPermissions)
            }

            // Write 'userPermissions' if it exists
            if (null != `object`.userPermissions) {
                writer.name("userPermissions")
                mTypeAdapter0.write(writer, `object`.userPermissions)
            }

            writer.endObject()
        }
    }
}
