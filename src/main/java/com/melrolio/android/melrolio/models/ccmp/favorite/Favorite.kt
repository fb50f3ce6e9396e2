/*
 * Defines a favorite record implementing ICCMPObject and a hand-written Gson adapter that converts
 * it to and from JSON without reflection. The adapter gets the ObjectType and ObjectStatus
 * adapters from the given Gson once, at construction. write then streams each property under its
 * serialized name, and read fills a default-constructed instance field by field. Keys missing from
 * the JSON keep their constructor defaults, unknown keys are skipped, and a JSON null or
 * non-object value reads as a null Favorite.
 */
package com.melrolio.android.melrolio.models.ccmp.favorite

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ICCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectStatus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import java.io.IOException

/**
 * Every property has a default so read can build an empty instance and assign fields as their keys
 * appear.
 */
data class Favorite(
    @SerializedName("id")
    override var id: String = "",
    @SerializedName("siteId")
    override var siteId: String? = "",
    @SerializedName("name")
    override var name: String = "",
    @SerializedName("objectType")
    override var objectType: ObjectType = ObjectType.DOCUMENT,
    @SerializedName("objectStatus")
    override var objectStatus: ObjectStatus = ObjectStatus.ARCHIVED,
    @SerializedName("externalId")
    override var externalId: String = ""
): ICCMPObject {

    /**
     * The supplied Gson decides how the two enums are encoded, since their adapters are looked up
     * in init and reused for every call.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<Favorite>() {
        private val objectTypeAdapter: com.google.gson.TypeAdapter<ObjectType>
        private val objectStatusAdapter: com.google.gson.TypeAdapter<ObjectStatus>

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: Favorite?) {
            // A null Favorite is written as a JSON null, not an empty object.
            if (value == null) {
                out.nullValue()
                return
            }
            out.beginObject()
            if (value.id != null) { // check nonnull
                out.name("id")
                TypeAdapters.STRING.write(out, value.id)
            } else if (value.id == null) {
                throw IOException("getId() cannot be null")
            }
            // siteId is the only property left out when null; at its default of an empty string it
            // is still written as "siteId":"".
            if (value.siteId != null) { // check nullable
                out.name("siteId")
                TypeAdapters.STRING.write(out, value.siteId)
            }
            if (value.name != null) { // check nonnull
                out.name("name")
                TypeAdapters.STRING.write(out, value.name)
            } else if (value.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (value.objectType != null) { // check nonnull
                out.name("objectType")
                objectTypeAdapter.write(out, value.objectType)
            } else if (value.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            if (value.objectStatus != null) { // check nonnull
                out.name("objectStatus")
                objectStatusAdapter.write(out, value.objectStatus)
            } else if (value.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            if (value.externalId != null) { // check nonnull
                out.name("externalId")
                TypeAdapters.STRING.write(out, value.externalId)
            } else if (value.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }
            out.endObject()
        }

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): Favorite? {
            // Peeking first lets a null or non-object value be consumed without throwing, so the
            // reader ends up past that value.
            val peeked = `in`.peek()
            if (JsonToken.NULL == peeked) {
                `in`.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != peeked) {
                `in`.skipValue()
                return null
            }
            `in`.beginObject()
            // Starts from defaults: input {"id":"7","extra":1} yields id "7", siteId "", name "",
            // DOCUMENT, ARCHIVED and externalId "", with extra skipped.
            val t = Favorite()
            while (`in`.hasNext()) {
                val name = `in`.nextName()
                // Keys match exactly, and a repeated key overwrites the earlier value.
                when (name) {
                    "id" -> t.id = TypeAdapters.STRING.read(`in`)
                    "siteId" -> t.siteId = TypeAdapters.STRING.read(`in`)
                    "name" -> t.name = TypeAdapters.STRING.read(`in`)
                    "objectType" -> t.objectType = objectTypeAdapter.read(`in`)
                    "objectStatus" -> t.objectStatus = objectStatusAdapter.read(`in`)
                    "externalId" -> t.externalId = TypeAdapters.STRING.read(`in`)
                    else -> `in`.skipValue()
                }
            }
            `in`.endObject()
            // These checks run only after the closing brace is consumed, so the reader has already
            // moved past the object when one throws.
            if (t.id == null) {
                throw IOException("getId() cannot be null")
            }
            if (t.name == null) {
                throw IOException("getName() cannot be null")
            }
            if (t.objectType == null) {
                throw IOException("getObjectType() cannot be null")
            }
            if (t.objectStatus == null) {
                throw IOException("getObjectStatus() cannot be null")
            }
            if (t.externalId == null) {
                throw IOException("getExternalId() cannot be null")
            }
            return t
        }

        /**
         * Runs once per adapter instance, so write and read never query Gson per value.
         */
        init {
            val objectTypeTypeToken = TypeToken.get(ObjectType::class.java)
            val objectStatusTypeToken = TypeToken.get(ObjectStatus::class.java)
            objectTypeAdapter = gson.getAdapter(objectTypeTypeToken)
            objectStatusAdapter = gson.getAdapter(objectStatusTypeToken)
        }

        companion object {
            val TYPE_TOKEN = TypeToken.get(Favorite::class.java)
        }

    }

}
