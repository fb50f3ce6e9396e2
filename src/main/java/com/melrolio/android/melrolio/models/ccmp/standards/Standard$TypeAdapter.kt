/*
 * Converts Standard values to and from JSON by streaming. The nested "instance" object goes to the
 * StandardsInstance adapter, and "permissions" is read as a plain string. A read returns null for
 * a JSON null or any non-object value; otherwise it fills a default Standard key by key and checks
 * both fields before returning it. A write mirrors this, emitting "instance" then "permissions",
 * and throws IOException when either is null.
 */
package com.melrolio.android.melrolio.models.ccmp.standards

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException

class `Standard$TypeAdapter`(private val gson: Gson) : TypeAdapter<Standard>() {
    companion object {
        @JvmField
        val TYPE_TOKEN : TypeToken<Standard> = TypeToken.get(Standard::class.java)
    }

    /**
     * Looked up once per adapter from the Gson instance and reused for every nested read and
     * write.
     */
    private val instanceAdapter = gson.getAdapter(`StandardsInstance$TypeAdapter`.TYPE_TOKEN)


    @Throws(IOException::class)
    override fun read(jsonReader: JsonReader): Standard? {
        val token = jsonReader.peek()
        if(JsonToken.NULL == token) {
            jsonReader.nextNull()
            return null
        }
        // A non-object such as a string or array is consumed with skipValue, so the reader still
        // moves past it and the caller gets null instead of an error.
        if(JsonToken.BEGIN_OBJECT != token) {
            jsonReader.skipValue()
            return null
        }

        // Body
        jsonReader.beginObject()
        // Keys absent from the JSON keep the constructor defaults, so {"permissions":"r"} yields
        // permissions "r" and a StandardsInstance with all its defaults.
        val typeSpecific = Standard()
        while(jsonReader.hasNext()) {
            val name = jsonReader.nextName()

            when (name) {
                "instance" -> {
                    typeSpecific.instance = instanceAdapter.read(jsonReader)
                }
                "permissions" -> {
                    typeSpecific.permissions = TypeAdapters.STRING.read(jsonReader)
                }
                else -> {
                    // Unknown keys are skipped along with any nested value, so extra fields do not
                    // stop the loop.
                    jsonReader.skipValue()
                }
            }
        }
        jsonReader.endObject()

        // Validation
        if(null == typeSpecific.instance) throw IOException("getInstance() cannot be null")
        if(null == typeSpecific.permissions) throw IOException("getPermissions() cannot be null")

        // Return
        return typeSpecific
    }

    @Throws(IOException::class)
    override fun write(jsonWriter: JsonWriter, typeSpecific: Standard?) {
        if(null == typeSpecific)  {
            jsonWriter.nullValue()
            return
        }

        // Body
        jsonWriter.beginObject()
        if(null != typeSpecific.instance) {
            jsonWriter.name("instance")
            instanceAdapter.write(jsonWriter, typeSpecific.instance)
        } else if (null == typeSpecific.instance) {
            throw IOException("getInstance() cannot be null")
        }
        if(null != typeSpecific.permissions) {
            jsonWriter.name("permissions")
            TypeAdapters.STRING.write(jsonWriter, typeSpecific.permissions)
        } else if (null == typeSpecific.permissions) {
            throw IOException("getPermissions() cannot be null")
        }
        jsonWriter.endObject()
    }
}
