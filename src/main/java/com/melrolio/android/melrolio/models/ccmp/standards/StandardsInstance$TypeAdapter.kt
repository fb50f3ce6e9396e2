/*
 * Streams StandardsInstance values to and from JSON. Five string fields go through Gson's built-in
 * string adapter, and the nested "node" object goes through the StandardsNode adapter. Reading
 * returns null for a JSON null or non-object and otherwise fills a default instance key by key,
 * skipping unknown keys. It then rejects any null field with an IOException. Writing emits id,
 * siteId, name, objectType, externalId and node in that fixed order and throws on the first null
 * field it reaches.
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

class `StandardsInstance$TypeAdapter`(private val gson: Gson) : TypeAdapter<StandardsInstance>() {
    companion object {
        @JvmField
        val TYPE_TOKEN : TypeToken<StandardsInstance> = TypeToken.get(StandardsInstance::class.java)
    }

    /**
     * Fetched at construction, so building this adapter also asks Gson for the StandardsNode
     * adapter.
     */
    private val nodeAdapter = gson.getAdapter(`StandardsNode$TypeAdapter`.TYPE_TOKEN)


    @Throws(IOException::class)
    override fun read(jsonReader: JsonReader): StandardsInstance? {
        // peek only inspects the next token; the branches below decide whether it is consumed as
        // null, skipped, or opened as an object.
        val token = jsonReader.peek()
        if(JsonToken.NULL == token) {
            jsonReader.nextNull()
            return null
        }
        if(JsonToken.BEGIN_OBJECT != token) {
            jsonReader.skipValue()
            return null
        }

        // Body
        jsonReader.beginObject()
        // Starts from defaults, so {"id":"a"} alone passes validation with every other string
        // empty and a default StandardsNode.
        val typeSpecific = StandardsInstance()
        while(jsonReader.hasNext()) {
            val name = jsonReader.nextName()

            when (name) {
                "id" -> {
                    typeSpecific.id = TypeAdapters.STRING.read(jsonReader)
                }
                "siteId" -> {
                    typeSpecific.siteId = TypeAdapters.STRING.read(jsonReader)
                }
                "name" -> {
                    typeSpecific.name = TypeAdapters.STRING.read(jsonReader)
                }
                "objectType" -> {
                    typeSpecific.objectType = TypeAdapters.STRING.read(jsonReader)
                }
                "externalId" -> {
                    typeSpecific.externalId = TypeAdapters.STRING.read(jsonReader)
                }
                "node" -> {
                    // A JSON null or non-object here makes nodeAdapter return null, which the node
                    // check after the loop turns into an IOException.
                    typeSpecific.node = nodeAdapter.read(jsonReader)
                }
                else -> {
                    // Skipping the whole value keeps the reader aligned on the next key, even when
                    // the unknown value is a nested object or array.
                    jsonReader.skipValue()
                }
            }
        }
        // Validation runs only after the object is closed. For example, {"id":"a","node":null}
        // reads id, then node as null, and fails with "getNode() cannot be null".
        jsonReader.endObject()

        // Validation
        if(null == typeSpecific.id) throw IOException("getId() cannot be null")
        if(null == typeSpecific.siteId) throw IOException("getSiteId() cannot be null")
        if(null == typeSpecific.name) throw IOException("getName() cannot be null")
        if(null == typeSpecific.objectType) throw IOException("getObjectType() cannot be null")
        if(null == typeSpecific.externalId) throw IOException("getExternalId() cannot be null")
        if(null == typeSpecific.node) throw IOException("getNode() cannot be null")

        // Return
        return typeSpecific
    }

    @Throws(IOException::class)
    override fun write(jsonWriter: JsonWriter, typeSpecific: StandardsInstance?) {
        if(null == typeSpecific)  {
            jsonWriter.nullValue()
            return
        }

        // Body
        jsonWriter.beginObject()
        // Each field is written as a name followed by a value; a null field throws before its key
        // is written.
        if(null != typeSpecific.id) {
            jsonWriter.name("id")
            TypeAdapters.STRING.write(jsonWriter, typeSpecific.id)
        } else if (null == typeSpecific.id) {
            throw IOException("getId() cannot be null")
        }
        if(null != typeSpecific.siteId) {
            jsonWriter.name("siteId")
            TypeAdapters.STRING.write(jsonWriter, typeSpecific.siteId)
        } else if (null == typeSpecific.siteId) {
            throw IOException("getSiteId() cannot be null")
        }
        if(null != typeSpecific.name) {
            jsonWriter.name("name")
            TypeAdapters.STRING.write(jsonWriter, typeSpecific.name)
        } else if (null == typeSpecific.name) {
            throw IOException("getName() cannot be null")
        }
        if(null != typeSpecific.objectType) {
            jsonWriter.name("objectType")
            TypeAdapters.STRING.write(jsonWriter, typeSpecific.objectType)
        } else if (null == typeSpecific.objectType) {
            throw IOException("getObjectType() cannot be null")
        }
        if(null != typeSpecific.externalId) {
            jsonWriter.name("externalId")
            TypeAdapters.STRING.write(jsonWriter, typeSpecific.externalId)
        } else if (null == typeSpecific.externalId) {
            throw IOException("getExternalId() cannot be null")
        }
        if(null != typeSpecific.node) {
            jsonWriter.name("node")
            nodeAdapter.write(jsonWriter, typeSpecific.node)
        } else if (null == typeSpecific.node) {
            throw IOException("getNode() cannot be null")
        }
        jsonWriter.endObject()
    }
}
