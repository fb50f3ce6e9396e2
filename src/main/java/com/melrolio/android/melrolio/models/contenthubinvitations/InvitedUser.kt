/*
 * Models an invited user's email, id, username and calling context, and converts it to and from a
 * JSON object with a hand-written Gson streaming adapter instead of reflection. Reading starts
 * from a default-constructed instance and overwrites only the keys it finds. Writing emits only
 * the non-null properties, so a property set to null is written as missing and comes back as an
 * empty string after a round trip. The callingContext key is handed to whatever adapter the
 * supplied Gson returns for InvitedUserCallingContext.
 */
package com.melrolio.android.melrolio.models.contenthubinvitations

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

data class InvitedUser @JvmOverloads constructor(
    @SerializedName("email")
    var email: String? = "",
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("username")
    var username: String? = "",
    @SerializedName("callingContext")
    var callingContext: InvitedUserCallingContext? = InvitedUserCallingContext(),
) {
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<InvitedUser>() {
        /**
         * Looked up once per adapter instance, so the Gson passed in must already be able to
         * provide an adapter for InvitedUserCallingContext when this adapter is built.
         */
        private val callingContextAdapter = gson.getAdapter(InvitedUserCallingContext.TypeAdapter.TYPE_TOKEN)

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<InvitedUser> = TypeToken.get(InvitedUser::class.java)
        }
        
        override fun read(jsonReader: JsonReader): InvitedUser? {
            return when (jsonReader.peek()) {
                JsonToken.NULL -> {
                    jsonReader.nextNull()
                    null
                }
                JsonToken.BEGIN_OBJECT -> {
                    jsonReader.beginObject()
                    // Defaults fill any key the JSON omits: for {"id":"7"} the result keeps email
                    // and username as "" and gets a fresh InvitedUserCallingContext.
                    val model = InvitedUser()
                    while (jsonReader.hasNext()) {
                        when (jsonReader.nextName()) {
                            "username" -> model.username = TypeAdapters.STRING.read(jsonReader)
                            "id" -> model.id = TypeAdapters.STRING.read(jsonReader)
                            "email" -> model.email = TypeAdapters.STRING.read(jsonReader)
                            "callingContext" -> model.callingContext = callingContextAdapter.read(jsonReader)
                            else -> jsonReader.skipValue()
                        }
                    }
                    jsonReader.endObject()
                    model
                }
                else -> {
                    // Any other token, such as a bare string or an array, is consumed in full so
                    // the reader stays aligned, and the value is decoded as null.
                    jsonReader.skipValue()
                    null
                }
            }
        }

        override fun write(jsonWriter: JsonWriter, value: InvitedUser?) {
            if (value == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            value.email?.let {
                jsonWriter.name("email")
                TypeAdapters.STRING.write(jsonWriter, value.email)
            }
            value.id?.let {
                jsonWriter.name("id")
                TypeAdapters.STRING.write(jsonWriter, value.id)
            }
            value.username?.let {
                jsonWriter.name("username")
                TypeAdapters.STRING.write(jsonWriter, value.username)
            }
            value.callingContext?.let {
                jsonWriter.name("callingContext")
                callingContextAdapter.write(jsonWriter, value.callingContext)
            }
            jsonWriter.endObject()
        }
    }
}
