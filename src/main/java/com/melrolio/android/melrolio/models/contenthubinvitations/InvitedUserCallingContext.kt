/*
 * Holds the user permissions attached to an invited user and maps them to and from a JSON object
 * with a streaming Gson adapter. The adapter reads into a default instance whose permissions start
 * as UserPermissions.NONE. It hands the userPermissions value to the adapter Gson supplies for
 * UserPermissions, which is fetched once at construction.
 */
package com.melrolio.android.melrolio.models.contenthubinvitations

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions

data class InvitedUserCallingContext(
    @SerializedName("userPermissions")
    var userPermissions: UserPermissions? = UserPermissions.NONE,
    ) {
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<InvitedUserCallingContext>() {
        private val userPermissionsAdapter = gson.getAdapter(UserPermissions::class.java)

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<InvitedUserCallingContext> = TypeToken.get(InvitedUserCallingContext::class.java)
        }

        override fun read(jsonReader: JsonReader): InvitedUserCallingContext? {
            return when (jsonReader.peek()) {
                JsonToken.NULL -> {
                    jsonReader.nextNull()
                    null
                }
                JsonToken.BEGIN_OBJECT -> {
                    jsonReader.beginObject()
                    // An object without a userPermissions key keeps NONE. A duplicated key leaves
                    // the last value read, and unknown keys are skipped.
                    val model = InvitedUserCallingContext()
                    while (jsonReader.hasNext()) {
                        when (jsonReader.nextName()) {
                            "userPermissions" -> model.userPermissions = userPermissionsAdapter.read(jsonReader)
                            else -> jsonReader.skipValue()
                        }
                    }
                    jsonReader.endObject()
                    model
                }
                else -> {
                    // A token that is neither an object nor null is skipped whole and decoded as
                    // null.
                    jsonReader.skipValue()
                    null
                }
            }
        }

        override fun write(jsonWriter: JsonWriter, value: InvitedUserCallingContext?) {
            if (value == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            // A null permissions value is left out rather than written as null, so reading that
            // output back yields NONE instead of null.
            value.userPermissions?.let {
                jsonWriter.name("userPermissions")
                userPermissionsAdapter.write(jsonWriter, value.userPermissions)
            }
            jsonWriter.endObject()
        }
    }
}
