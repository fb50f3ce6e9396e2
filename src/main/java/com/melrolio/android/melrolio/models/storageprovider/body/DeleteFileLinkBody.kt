/*
 * Converts the body of a file-link deletion request, an id plus an ObjectType, between Kotlin and
 * JSON with a hand-written Gson adapter. The enum is handled by the adapter the shared Gson
 * instance provides for ObjectType, which is fetched once at construction. The id uses Gson's
 * built-in string adapter. Reading fills a default instance key by key and then checks both
 * fields. Writing emits id before objectType.
 */
package com.melrolio.android.melrolio.models.storageprovider.body

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import java.io.IOException

data class DeleteFileLinkBody(
    @SerializedName("id") var id: String = "",
    @SerializedName("objectType") var objectType: ObjectType = ObjectType.DOCUMENT
) {

    /** Gson adapter that rejects objects missing any required field. */
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<DeleteFileLinkBody?>() {

        /**
         * Resolved once from the shared Gson instance, so the enum's JSON form is whatever that
         * adapter defines, on both read and write.
         */
        private val objectTypeTypeAdapter = mGson.getAdapter(TypeToken.get(ObjectType::class.java))

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): DeleteFileLinkBody? {
            if (JsonToken.NULL == `in`.peek()) {
                `in`.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != `in`.peek()) {
                `in`.skipValue()
                return null
            }
            // A missing key keeps its default: {"id":"7"} reads as DeleteFileLinkBody("7",
            // ObjectType.DOCUMENT).
            val model = DeleteFileLinkBody()
            `in`.beginObject()
            while (`in`.hasNext()) {
                when (`in`.nextName()) {
                    "id" -> {
                        model.id = TypeAdapters.STRING.read(`in`)
                    }
                    "objectType" -> {
                        model.objectType = objectTypeTypeAdapter.read(`in`)
                    }
                    else -> `in`.skipValue()
                }
            }
            `in`.endObject()
            // The id is checked first, so if both fields are null the id message is the one
            // thrown.
            if (model.id == null) {
                throw IOException("getId() cannot be null")
            }
            if (model.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            return model
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter, model: DeleteFileLinkBody?) {
            if (model == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            if (model.id != null) {
                out.name("id")
                TypeAdapters.STRING.write(out, model.id)
            } else if (model.id == null) {
                throw IOException("getId() cannot be null")
            }
            // Uses the same enum adapter as read, so the written form of objectType can be read
            // back by this adapter.
            if (model.objectType != null) {
                out.name("objectType")
                objectTypeTypeAdapter.write(out, model.objectType)
            } else if (model.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            out.endObject()
        }

        /**
         * Typed token for this model, published as a static field of the adapter class.
         */
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<DeleteFileLinkBody?> = TypeToken.get(DeleteFileLinkBody::class.java)
        }
    }

}
