/*
 * Describes the user who sent an invitation by id, username, given name and surname, with a Gson
 * streaming adapter that reads and writes it as a flat JSON object of strings. Reading fills a
 * no-argument instance whose properties default to empty strings. Writing emits the properties in
 * the fixed order id, username, givenName, surname, skipping any that are null.
 */
package com.melrolio.android.melrolio.models.contenthubinvitations

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

data class SentByUser @JvmOverloads constructor(
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("username")
    var username: String? = "",
    @SerializedName("givenName")
    var givenName: String? = "",
    @SerializedName("surname")
    var surname: String? = "",
) {
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<SentByUser>() {
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<SentByUser> = TypeToken.get(SentByUser::class.java)
        }

        override fun read(jsonReader: JsonReader): SentByUser? {
            return when (jsonReader.peek()) {
                JsonToken.NULL -> {
                    jsonReader.nextNull()
                    null
                }
                JsonToken.BEGIN_OBJECT -> {
                    jsonReader.beginObject()
                    // Keys may arrive in any order, and a key that appears twice keeps its last
                    // value. A JSON null under a known key sets that property to null rather than
                    // to the empty default.
                    val model = SentByUser()
                    while (jsonReader.hasNext()) {
                        when (jsonReader.nextName()) {
                            "surname" -> model.surname = TypeAdapters.STRING.read(jsonReader)
                            "username" -> model.username = TypeAdapters.STRING.read(jsonReader)
                            "id" -> model.id = TypeAdapters.STRING.read(jsonReader)
                            "givenName" -> model.givenName = TypeAdapters.STRING.read(jsonReader)
                            else -> jsonReader.skipValue()
                        }
                    }
                    jsonReader.endObject()
                    model
                }
                else -> {
                    // Tokens other than an object or null, for example a bare string, are consumed
                    // and give null rather than an exception.
                    jsonReader.skipValue()
                    null
                }
            }
        }

        override fun write(jsonWriter: JsonWriter, value: SentByUser?) {
            if (value == null) {
                jsonWriter.nullValue()
                return
            }
            jsonWriter.beginObject()
            value.id?.let {
                jsonWriter.name("id")
                TypeAdapters.STRING.write(jsonWriter, value.id)
            }
            value.username?.let {
                jsonWriter.name("username")
                TypeAdapters.STRING.write(jsonWriter, value.username)
            }
            value.givenName?.let {
                jsonWriter.name("givenName")
                TypeAdapters.STRING.write(jsonWriter, value.givenName)
            }
            // Omitted null properties read back as "": SentByUser(id = "1", surname = null) writes
            // {"id":"1","username":"","givenName":""} and decodes with surname "".
            value.surname?.let {
                jsonWriter.name("surname")
                TypeAdapters.STRING.write(jsonWriter, value.surname)
            }
            jsonWriter.endObject()
        }
    }
}
