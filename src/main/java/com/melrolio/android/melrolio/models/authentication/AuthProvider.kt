/*
 * Describes an item with id, name, displayName and strategy strings, and converts it to and from a
 * flat JSON object via a hand-written streaming Gson adapter. read peeks first and returns null
 * for JSON null or any non-object value. It then fills a default instance from whichever of the
 * four keys appear and skips the rest. write emits all four keys in the order id, name,
 * displayName, strategy, and TYPE_TOKEN names the class for adapter registration.
 */
package com.melrolio.android.melrolio.models.authentication

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * All four fields start empty, so {"id": "a"} reads as id "a" with name, displayName and strategy
 * all set to "".
 */
data class AuthProvider(
    @SerializedName(value = "id") var id: String = "",
    @SerializedName(value = "name") var name: String = "",
    @SerializedName(value = "displayName") var displayName: String = "",
    @SerializedName(value = "strategy") var strategy: String = ""
) {

    class TypeAdapter constructor(private val mGson: Gson?) : com.google.gson.TypeAdapter<AuthProvider>() {

        // { id: "", name: "", displayName: "", strategy: "" }
        @Throws(IOException::class)
        override fun read(reader: JsonReader): AuthProvider? {
            val token: JsonToken = reader.peek()
            if (JsonToken.NULL == token) {
                reader.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != token) {
                // skipValue consumes nested content too, so for input like [1, 2] the whole array
                // is passed over before null is returned.
                reader.skipValue()
                return null
            }

            reader.beginObject()
            val instance: AuthProvider = AuthProvider()
            while (reader.hasNext()) {
                // This local holds the JSON key and is separate from the instance's name property,
                // which is reached only through instance.
                val name: String = reader.nextName()
                // A key repeated in one object keeps its last value, e.g. {"id": "a", "id": "b"}
                // gives id "b". Gson's string adapter also accepts a number or boolean and stores
                // its text.
                when (name) {
                    "id" -> instance.id = TypeAdapters.STRING.read(reader)
                    "name" -> instance.name = TypeAdapters.STRING.read(reader)
                    "displayName" -> instance.displayName = TypeAdapters.STRING.read(reader)
                    "strategy" -> instance.strategy = TypeAdapters.STRING.read(reader)

                    // ignore unknown properties
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            // Verify required object properties
            when {
                instance.id == null -> throw IOException("getId() cannot be null")
                instance.name == null -> throw IOException("getName() cannot be null")
                instance.displayName == null -> throw IOException("getDisplayName() cannot be null")
                instance.strategy == null -> throw IOException("getStrategy() cannot be null")
            }

            return instance
        }

        // { id: "", name: "", displayName: "", strategy: "" }
        @Throws(IOException::class)
        override fun write(writer: JsonWriter, instance: AuthProvider?) {
            if (null == instance) {
                writer.nullValue()
                return
            }

            // Fields are written in declaration order whatever the input order. For example,
            // reading then writing {"strategy": "s", "id": "i"} yields id, name, displayName,
            // strategy, with name and displayName as empty strings.
            writer.beginObject()
            when {
                instance.id != null -> {
                    writer.name("id")
                    TypeAdapters.STRING.write(writer, instance.id)
                }
                instance.id == null -> throw IOException("getId() cannot be null")
            }
            when {
                instance.name != null -> {
                    writer.name("name")
                    TypeAdapters.STRING.write(writer, instance.name)
                }
                instance.name == null -> throw IOException("getName() cannot be null")
            }
            when {
                instance.displayName != null -> {
                    writer.name("displayName")
                    TypeAdapters.STRING.write(writer, instance.displayName)
                }
                instance.displayName == null -> throw IOException("getDisplayName() cannot be null")
            }
            when {
                instance.strategy != null -> {
                    writer.name("strategy")
                    TypeAdapters.STRING.write(writer, instance.strategy)
                }
                instance.strategy == null -> throw IOException("getStrategy() cannot be null")
            }
            writer.endObject()
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<AuthProvider> = TypeToken.get(AuthProvider::class.java)
        }
    }
}
