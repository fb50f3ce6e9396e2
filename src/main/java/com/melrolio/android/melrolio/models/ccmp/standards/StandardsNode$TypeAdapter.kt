/*
 * Streams StandardsNode values to and from JSON, reading five string fields with Gson's string
 * adapter and the isRoot flag with the boolean helper. Reading returns null for a JSON null or
 * non-object, fills a default node key by key and skips unknown keys. It then throws IOException
 * if any string field is null; isRoot is never checked. Writing emits id, name, siteId, isRoot,
 * objectType and externalId in that order and throws on the first null string.
 */
package com.melrolio.android.melrolio.models.ccmp.standards

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter

import java.io.IOException

/**
 * Reads and writes StandardsNode; isRoot goes through PrimitiveBooleanTypeAdapter rather than a Gson
 * adapter.
 */
class `StandardsNode$TypeAdapter`(private val gson: Gson) : TypeAdapter<StandardsNode>() {
    companion object {
        @JvmField
        val TYPE_TOKEN : TypeToken<StandardsNode> = TypeToken.get(StandardsNode::class.java)
    }

    @Throws(IOException::class)
    override fun read(jsonReader: JsonReader): StandardsNode? {
        // As in the other adapters, a non-object value is skipped and turned into null instead of
        // failing the parse.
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
        // Defaults matter here: {"id":"n1","isRoot":true} gives isRoot true and empty name,
        // siteId, objectType and externalId, all of which pass validation.
        val typeSpecific = StandardsNode()
        while(jsonReader.hasNext()) {
            val name = jsonReader.nextName()

            when (name) {
                "id" -> {
                    typeSpecific.id = TypeAdapters.STRING.read(jsonReader)
                }
                "name" -> {
                    typeSpecific.name = TypeAdapters.STRING.read(jsonReader)
                }
                "siteId" -> {
                    typeSpecific.siteId = TypeAdapters.STRING.read(jsonReader)
                }
                "isRoot" -> {
                    // The current value serves as the fallback
                    typeSpecific.isRoot = PrimitiveBooleanTypeAdapter.read(jsonReader, typeSpecific.isRoot)
                }
                "objectType" -> {
                    typeSpecific.objectType = TypeAdapters.STRING.read(jsonReader)
                }
                "externalId" -> {
                    typeSpecific.externalId = TypeAdapters.STRING.read(jsonReader)
                }
                else -> {
                    // Unknown keys are dropped together with their values, so parsing continues
                    // with the next key.
                    jsonReader.skipValue()
                }
            }
        }
        // Closing the object before validating means the reader is past this node even when a
        // check below throws.
        jsonReader.endObject()

        // Validation
        if(null == typeSpecific.id) throw IOException("getId() cannot be null")
        // No check follows for isRoot, which is a non-null Boolean starting at false.
        if(null == typeSpecific.name) throw IOException("getName() cannot be null")
        if(null == typeSpecific.siteId) throw IOException("getSiteId() cannot be null")
        if(null == typeSpecific.objectType) throw IOException("getObjectType() cannot be null")
        if(null == typeSpecific.externalId) throw IOException("getExternalId() cannot be null")

        // Return
        return typeSpecific
    }

    @Throws(IOException::class)
    override fun write(jsonWriter: JsonWriter, typeSpecific: StandardsNode?) {
        if(null == typeSpecific)  {
            jsonWriter.nullValue()
            return
        }

        // Body
        jsonWriter.beginObject()
        if(null != typeSpecific.id) {
            jsonWriter.name("id")
            TypeAdapters.STRING.write(jsonWriter, typeSpecific.id)
        } else if (null == typeSpecific.id) {
            throw IOException("getId() cannot be null")
        }
        if(null != typeSpecific.name) {
            jsonWriter.name("name")
            TypeAdapters.STRING.write(jsonWriter, typeSpecific.name)
        } else if (null == typeSpecific.name) {
            throw IOException("getName() cannot be null")
        }
        if(null != typeSpecific.siteId) {
            jsonWriter.name("siteId")
            TypeAdapters.STRING.write(jsonWriter, typeSpecific.siteId)
        } else if (null == typeSpecific.siteId) {
            throw IOException("getSiteId() cannot be null")
        }
        // isRoot has no null branch and is always written, so even a default node carries
        // "isRoot":false in its output.
        jsonWriter.name("isRoot")
        jsonWriter.value(typeSpecific.isRoot)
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
        jsonWriter.endObject()
    }
}
