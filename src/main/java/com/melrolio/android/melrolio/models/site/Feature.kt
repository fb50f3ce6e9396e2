/*
 * Models a site feature identified only by its name, with a hand-written Gson adapter for it. Two
 * private constants back extension properties that test a collection of features for specific
 * names. Because Feature is a data class, contains matches by name equality rather than by
 * identity. The adapter writes a single-key object and reads one back, skipping any other keys.
 */
package com.melrolio.android.melrolio.models.site

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Compared by value, so any Feature built elsewhere with this same name counts as a match, e.g.
 * listOf(Feature("MOBILE_PERSISTENT_LOGIN")).hasPersistentLoginFeature is true.
 */
private val persistentLoginFeature = Feature("MOBILE_PERSISTENT_LOGIN")
private val publicDocumentFeature = Feature("PUBLIC_FACING_DOCUMENTS")

val Collection<Feature>.hasPersistentLoginFeature: Boolean
    get() = contains(persistentLoginFeature)

val Collection<Feature>.hasPublicDocumentFeature: Boolean
    get() = contains(publicDocumentFeature)

data class Feature(
    @SerializedName("name") var name: String = ""
) {

    // Gson adapter; a missing name is rejected on both read and write
    class TypeAdapter(private val mGson: Gson) : com.google.gson.TypeAdapter<Feature>() {

        override fun write(w: JsonWriter, v: Feature?) {
            if (v == null) {
                w.nullValue()
                return
            }
            w.beginObject()
            if (v.name != null) {
                w.name("name")
                TypeAdapters.STRING.write(w, v.name)
            } else if (v.name == null) {
                throw IOException("getName() cannot be null")
            }
            w.endObject()
        }

        /**
         * A JSON null is consumed and yields null. Any non-object value, such as a string or
         * array, is skipped whole so the reader stays aligned, and null is returned.
         */
        override fun read(r: JsonReader): Feature? {
            val jsonToken = r.peek()
            if (JsonToken.NULL == jsonToken) {
                r.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != jsonToken) {
                r.skipValue()
                return null
            }
            r.beginObject()
            // Starts from the default name, so an object lacking "name" keeps that default, while
            // {"name":"X","extra":1} reads as Feature("X").
            val feature = Feature()
            while (r.hasNext()) {
                val _name = r.nextName()
                when (_name) {
                    "name" -> feature.name = TypeAdapters.STRING.read(r)
                    else -> r.skipValue()
                }
            }
            r.endObject()
            if (feature.name == null) {
                throw IOException("getName() cannot be null")
            }
            return feature
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<Feature> = TypeToken.get(Feature::class.java)
        }
    }
}
